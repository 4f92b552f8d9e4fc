/*
 * Builds a PaymentRequest from its DTO, copying the invoice, the currency, the payer and message
 * fields, the status and the incoming address. The amount becomes a BigDecimal, the requester's
 * first and last names are joined, and the creation date is parsed from ISO text. A null input
 * yields an empty PaymentRequest rather than null.
 */
package app.wallet.mapper;

import com.braletix.coinsapp.core.wallet.data.network.PaymentRequestDto;

import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.base.Mapper;
import wallet.util.WalletUtils;

import java.math.BigDecimal;

public class PaymentRequestMapper extends Mapper<PaymentRequestDto, PaymentRequest> {
    @Override
    public PaymentRequest map(PaymentRequestDto input) {
        final PaymentRequest paymentRequest = new PaymentRequest();

        if (input != null) {
            paymentRequest.id = input.getId();

            paymentRequest.invoice = input.getInvoice();
            paymentRequest.currency = input.getCurrency();
            // This conversion is outside the try below, so an amount that BigDecimal rejects
            // throws out of map.
            paymentRequest.amount = new BigDecimal(input.getAmount());

            paymentRequest.payerContactInfo = input.getPayerContactInfo();
            paymentRequest.payerContactInfoType = input.getPayerContactInfoType();
            paymentRequest.payerEmail = input.getPayerEmail();

            paymentRequest.message = input.getMessage();
            paymentRequest.messageScope = input.getMessageScope();

            paymentRequest.status = input.getStatus();

            // The names are joined with one space: "Ana" and "Lee" give "Ana Lee"; a null last
            // name gives "Ana null".
            paymentRequest.requesterName = String.format("%s %s", input.getRequesterFirstName(), input.getRequesterLastName());
            paymentRequest.requesterFacebookId = input.getRequesterFacebookId();

            paymentRequest.incomingAddress = input.getIncomingAddress();

            // A date parse failure is only printed; createdAt stays unset, and the request is
            // still returned.
            try {
                paymentRequest.createdAt = WalletUtils.parseIsoDate(input.getCreateAt());
                WalletUtils.parseIsoDate(input.getUpdatedAt());
                WalletUtils.parseIsoDate(input.getExpiresAt());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return paymentRequest;
    }
}
