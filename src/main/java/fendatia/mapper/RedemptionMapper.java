/*
 * Converts one redemption DTO into a RedEnvelopeItem, including the envelope it belongs to, by
 * passing that nested DTO to a RedEnvelopeMapper built around this mapper.
 */
package fendatia.mapper;

import app.base.Mapper;
import app.redenvelope.RedEnvelopeItem;

import com.braletix.coinsapp.services.fendatia.data.network.RedEnvelopeDto;

import java.math.BigDecimal;

public class RedemptionMapper extends Mapper<RedEnvelopeDto.RedEnvelopeRedemptionDto, RedEnvelopeItem> {

    /**
     * Passing this during field initialisation works because the RedEnvelopeMapper constructor
     * only stores the reference, so every RedemptionMapper owns its own paired RedEnvelopeMapper.
     */
    public final RedEnvelopeMapper redEnvelopeMapper = new RedEnvelopeMapper(this);

    @Override
    public RedEnvelopeItem map(RedEnvelopeDto.RedEnvelopeRedemptionDto in) {
        RedEnvelopeItem out = new RedEnvelopeItem();
        if (in != null) {
            out.title = in.getId();
            in.getRedeemerId();
            out.reference = in.getRedeemerName();
            out.detail = in.getRedeemerProfileImageUrl();
            out.label = in.getRedeemedAt();
            out.subtitle = in.getCurrency();
            // the amount may come as an empty or "null" string
            String amount = in.getAmount();
            // The literal text "null" is also skipped, so "null" leaves value unset and "2.00"
            // gives 2.00. Any other non-numeric text throws NumberFormatException.
            if (amount != null && !amount.equals("") && !amount.equals("null")) {
                out.value = new BigDecimal(amount);
            }
            out.enabled = in.isWinner();
            // A null nested envelope maps to a new request without recursing further.
            out.request = redEnvelopeMapper.map(in.getRedEnvelope());
            out.apiErrorResponse = in.getApiErrorResponse();
        }
        return out;
    }

}
