/*
 * Turns a delivery-time entry from the cashout delivery-times response into a DatedValue that
 * pairs the product with its parsed estimated delivery time.
 */
package app.cashout.mapper;

import com.braletix.coinsapp.services.cashout.data.network.response.GetDeliveryTimesResponse;

import app.model.outlet.DatedValue;
import app.base.Mapper;
import wallet.util.WalletUtils;

import java.util.Date;

public class DeliveryTimeMapper extends Mapper<GetDeliveryTimesResponse.DeliveryTimeDto, DatedValue> {

    @Override
    public DatedValue map(GetDeliveryTimesResponse.DeliveryTimeDto dto) {
        // A null entry yields null rather than an empty value.
        if (dto == null) {
            return null;
        }
        // Stays null if the time is missing or can't be parsed; parse errors are printed and
        // swallowed, so the product still maps.
        Date dateTime = null;
        try {
            if (dto.getEstimatedDeliveryTime() != null) {
                dateTime = WalletUtils.parseIsoDate(dto.getEstimatedDeliveryTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DatedValue(dto.getProduct(), dateTime);
    }
}
