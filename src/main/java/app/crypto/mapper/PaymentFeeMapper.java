/*
 * Converts payment-fee DTOs into the app's Order and Money types, reusing their fields as
 * containers. The DTO's currency becomes orderId and its default priority becomes reference. The
 * three priority tiers land in source, destination and converted, each as a Money built by
 * mapPriority. The single-DTO overload and the array overload share the same field mapping.
 */
package app.crypto.mapper;

import com.braletix.coinsapp.services.crypto.network.dto.CryptoPaymentFeeDto;

import app.balance.Money;
import app.balance.Order;

import java.math.BigDecimal;

public class PaymentFeeMapper {

    /**
     * A new Order is created for each element, so the returned Order holds only the last element's
     * data; an empty array returns a blank Order and a null array throws.
     */
    public Order map(CryptoPaymentFeeDto[] feeDtos) {
        Order paymentFee = new Order();
        for (CryptoPaymentFeeDto dto : feeDtos) {
            paymentFee = new Order();
            paymentFee.orderId = dto.getCurrency();
            dto.getExpiresInSeconds();
            dto.getUpdatedAt();
            paymentFee.reference = dto.getDefaultPriority();

            // Tiers map by position: low to source, normal to destination, high to converted; an
            // absent tier leaves its field null.
            if (dto.getFeeByPriority() != null) {
                if (dto.getFeeByPriority().getLow() != null) {
                    paymentFee.source = mapPriority("low", dto.getFeeByPriority().getLow());
                }

                if (dto.getFeeByPriority().getNormal() != null) {
                    paymentFee.destination = mapPriority("normal", dto.getFeeByPriority().getNormal());
                }

                if (dto.getFeeByPriority().getHigh() != null) {
                    paymentFee.converted = mapPriority("high", dto.getFeeByPriority().getHigh());
                }
            }

        }
        return paymentFee;
    }

    /**
     * A null DTO returns an Order with every field left unset instead of null.
     */
    public Order map(CryptoPaymentFeeDto feeDto) {
        Order paymentFee = new Order();
        if (feeDto != null) {
            paymentFee.orderId = feeDto.getCurrency();
            feeDto.getExpiresInSeconds();
            feeDto.getUpdatedAt();
            paymentFee.reference = feeDto.getDefaultPriority();

            if (feeDto.getFeeByPriority() != null) {
                if (feeDto.getFeeByPriority().getLow() != null) {
                    paymentFee.source = mapPriority("low", feeDto.getFeeByPriority().getLow());
                }

                if (feeDto.getFeeByPriority().getNormal() != null) {
                    paymentFee.destination = mapPriority("normal", feeDto.getFeeByPriority().getNormal());
                }

                if (feeDto.getFeeByPriority().getHigh() != null) {
                    paymentFee.converted = mapPriority("high", feeDto.getFeeByPriority().getHigh());
                }

            }

        }
        return paymentFee;
    }

    /**
     * Returns null for a null tier; otherwise the tier label is stored in currency, the fee
     * becomes amount and the minimum amount becomes rate, each converted by the BigDecimal
     * constructor.
     */
    public Money mapPriority(String tier, CryptoPaymentFeeDto.CryptoPaymentFeePriorityDto priorityDto) {
        Money levelFee = null;

        if (priorityDto != null) {
            levelFee = new Money();
            levelFee.currency = tier;
            priorityDto.getProcessingTimeEstimate();
            levelFee.amount = new BigDecimal(priorityDto.getFee());
            levelFee.rate = new BigDecimal(priorityDto.getMinAmount());
        }
        return levelFee;
    }
}
