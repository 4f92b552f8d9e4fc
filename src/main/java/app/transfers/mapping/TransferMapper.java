/*
 * Converts a transfer DTO from the network layer into the app's Transfer model. Amount and fee are
 * parsed into BigDecimal; the other fields are copied across.
 */
package app.transfers.mapping;

import com.braletix.coinsapp.services.transfers.data.network.TransferDto;

import app.account.Transfer;
import app.base.Mapper;

import java.math.BigDecimal;

public class TransferMapper extends Mapper<TransferDto, Transfer> {

    @Override
    public Transfer map(TransferDto from) {
        Transfer transfer = new Transfer(from.getId());
        transfer.transferId = from.getId();
        transfer.account = from.getAccountId();
        // The BigDecimal constructors throw if the DTO's amount or fee cannot be parsed, which
        // fails the mapping.
        transfer.amount = new BigDecimal(from.getAmount());
        transfer.fee = new BigDecimal(from.getFeeAmount());
        // The DTO status is stored in the model's label field.
        transfer.label = from.getStatus();
        transfer.currency = from.getCurrency();
        transfer.targetAddress = from.getTargetAddress();
        transfer.message = from.getMessage();
        transfer.scope = from.getMessageScope();
        transfer.priority = from.getPriority();
        transfer.createdAt = from.getCreatedAt();
        return transfer;
    }

}
