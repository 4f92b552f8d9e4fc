/*
 * Converts a fee DTO into a FeeTier, passing its from and until amounts, flat fee amount and fee
 * percent to the constructor in that order.
 */
package app.cashout.mapper;

import com.braletix.coinsapp.services.cashout.data.network.FeeDto;

import app.model.outlet.FeeTier;
import app.base.Mapper;

public class FeeMapper extends Mapper<FeeDto, FeeTier> {

    @Override
    public FeeTier map(FeeDto dto) {
        return new FeeTier(
                dto.getFromAmount(),
                dto.getUntilAmount(),
                dto.getFeeAmount(),
                dto.getFeePercent()
        );
    }
}
