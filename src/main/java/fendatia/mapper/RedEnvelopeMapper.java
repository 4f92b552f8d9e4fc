/*
 * Converts a network red-envelope DTO into the app's RedEnvelopeRequest. Its list of redemptions
 * is handed to a RedemptionMapper, and that mapper turns each redemption's own envelope back into
 * a request, so the two mappers recurse as deep as the DTO nests.
 */
package fendatia.mapper;

import android.text.TextUtils;

import app.base.Mapper;
import app.redenvelope.RedEnvelopeRequest;

import com.braletix.coinsapp.services.fendatia.data.network.RedEnvelopeDto;

import java.math.BigDecimal;

public class RedEnvelopeMapper extends Mapper<RedEnvelopeDto, RedEnvelopeRequest> {

    public final RedemptionMapper redemptionMapper;

    public RedEnvelopeMapper(RedemptionMapper redemptionMapper) {
        super();

        this.redemptionMapper = redemptionMapper;
    }

    @Override
    public RedEnvelopeRequest map(RedEnvelopeDto in) {
        RedEnvelopeRequest out = new RedEnvelopeRequest();
        // A null DTO yields a new request with every field left at its default, never a null
        // result.
        if (in != null) {
            out.type = in.getId();
            in.getDistributionMethod();
            in.getSenderId();
            out.title = in.getSenderName();
            out.message = in.getSenderProfileImageUrl();
            out.recipient = in.getCompletedAt();
            out.currency = in.getCreatedAt();
            out.completedAt = in.getCompletedAt();
            out.token = in.getShortUrl();
            out.transactionId = in.getTransactionId();
            in.getBannerImageUrl();
            in.getBannerTargetUrl();
            // The amount stays unset when the string is null or empty. For example "1.50" becomes
            // 1.50, while non-numeric text makes the BigDecimal constructor throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(in.getAmount())) {
                out.amount = new BigDecimal(in.getAmount());
            }
            out.status = in.getCurrency();
            in.getUpdatedAt();
            in.getRecipientCount();
            // Redemptions go through the RedemptionMapper given to the constructor.
            out.items = redemptionMapper.mapList(in.getRedemptions());
        }
        return out;
    }

}
