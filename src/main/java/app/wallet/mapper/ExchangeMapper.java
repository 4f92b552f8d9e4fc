/*
 * Copies a crypto exchange DTO into an ExchangeRequest: the source and target accounts and
 * amounts, the rate, the creation time as the note and the quote symbol as the reference.
 */
package app.wallet.mapper;

import com.braletix.coinsapp.core.wallet.data.network.CryptoExchangeDto;

import app.account.ExchangeRequest;

public class ExchangeMapper extends app.base.Mapper<CryptoExchangeDto, ExchangeRequest> {
    @Override
    public ExchangeRequest map(CryptoExchangeDto input) {
        // Created before the null check, so a null input yields an empty request rather than null.
        final ExchangeRequest request = new ExchangeRequest();

        if (input != null) {
            input.getId();

            request.sourceAccount = input.getSourceAccount();
            request.targetAccount = input.getTargetAccount();

            request.sourceAmount = input.getSourceAmount();
            request.targetAmount = input.getTargetAmount();

            input.getStatus();
            // note receives the creation timestamp exactly as the DTO provides it.
            request.note = input.getCreatedAt();

            request.rate = input.getRate();
            // reference holds the quote symbol, not an id.
            request.reference = input.getQuoteSymbol();
        }

        return request;
    }
}
