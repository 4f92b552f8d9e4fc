/*
 * Converts a settlement DTO into a Settlement, copying the confirmation code, deliverer, notes,
 * transaction reference, failure reason, settlement time and status.
 */
package app.cashout.mapper;

import android.text.TextUtils;

import com.braletix.coinsapp.services.cashout.data.network.SettlementDto;

import app.account.Settlement;
import app.base.Mapper;

import java.math.BigDecimal;

public class SettlementMapper extends Mapper<SettlementDto, Settlement> {
    @Override
    public Settlement map(SettlementDto dto) {
        // Created before the null check, so a null DTO yields an empty Settlement; OrderMapper
        // passes settlement details that may be null here.
        Settlement model = new Settlement();

        if (dto != null) {
            dto.getId();
            model.confirmationCode = dto.getConfirmationCode();
            model.deliveredBy = dto.getDeliveredBy();
            model.notes = dto.getNotes();
            model.transactionReference = dto.getTransactionReference();
            if (!TextUtils.isEmpty(dto.getAmount())) {
                new BigDecimal(dto.getAmount());
            }
            dto.getCurrency();
            model.failureReason = dto.getFailureReason();
            model.settledAt = dto.getSettledAt();
            model.status = dto.getStatus();
        }

        return model;
    }
}
