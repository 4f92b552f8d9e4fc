/*
 * Copies an order DTO from the cashout service into an OrderModel field by field. Its epoch-second
 * timestamps become Dates, and settlement entries go through the injected SettlementMapper. Nested
 * payment-outlet and metadata objects are flattened into top-level model fields when present.
 */
package app.cashout.mapper;

import com.braletix.coinsapp.services.cashout.data.network.OrderDto;

import app.base.Mapper;
import app.cashout.sources.OrderModel;

import java.util.Date;

public class OrderMapper extends Mapper<OrderDto, OrderModel> {
    /**
     * Maps both the settlement list and the single settlement detail of each order.
     */
    public final SettlementMapper settlementMapper;

    public OrderMapper(SettlementMapper settlementMapper) {
        this.settlementMapper = settlementMapper;
    }

    @Override
    public OrderModel map(OrderDto dto) {
        // The model is created before the null check, so a null DTO yields an empty OrderModel
        // rather than null, unlike DeliveryTimeMapper.
        OrderModel model = new OrderModel();
        if (dto != null) {
            model.id = dto.getId();
            model.confirmationCode = dto.getConfirmationCode();
            model.qrImgUrl = dto.getQrImgUrl();
            model.userUri = dto.getUserUri();
            model.walletAddress = dto.getWalletAddress();
            model.status = dto.getStatus();
            model.expiresEpoch = dto.getExpiresEpoch();
            model.btcAmount = dto.getBtcAmount();
            // The DTO holds seconds, and Date expects milliseconds; multiplying by the long
            // literal 1000L keeps the product in long arithmetic, e.g. 90 seconds becomes 90000
            // ms.
            model.createdDate = new Date(dto.getDateCreated() * 1000L);
            model.estimatedDeliveryTime = new Date(dto.getEstimatedDeliveryTime() * 1000L);
            model.deliveryStatus = dto.getDeliveryStatus();
            model.currency = dto.getCurrency();
            model.currencyNet = dto.getCurrencyNet();
            model.currencyAmount = dto.getCurrencyAmount();
            model.currencySettled = dto.getCurrencySettled();
            model.rate = dto.getRate();
            model.settlements = settlementMapper.mapArray(dto.getSettlements());
            // A null detail still produces an empty Settlement object, since SettlementMapper.map
            // returns a new Settlement even for null input.
            model.settlementDetail = settlementMapper.map(dto.getSettlementDetail());
            model.phoneNumberLoad = dto.getPhoneNumberLoad();
            model.productCode = dto.getProductCode();
            model.favorite = dto.isFavorite();
            model.senderAddress = dto.getSenderAddress();
            model.targetAddress = dto.getTargetAddress();
            // transactionId is set only when payment-outlet metadata is present; otherwise the
            // model keeps its default.
            OrderDto.PaymentOutletMetadata paymentOutletMetadata = dto.getPaymentOutletMetadata();
            if (paymentOutletMetadata != null) {
                model.transactionId = paymentOutletMetadata.getTransactionId();
            }
            model.createdAt = dto.getCreatedAt();
            model.btcReleased = dto.getBtcReleased();
            model.instructions = dto.getInstructions();
            model.confirmationInstructions = dto.getConfirmationInstructions();
            model.confirmationLegend = dto.getConfirmationLegend();
            model.markableAsPaid = dto.isMarkableAsPaid();
            model.markedPaidTime = dto.getMarkedPaidTime();
            model.expirationTime = dto.getExpirationTime();
            model.attachmentInstructions = dto.getAttachmentInstructions();
            model.attachmentRequired = dto.isAttachmentRequired();
            model.attachmentEnabled = dto.isAttachmentEnabled();
            model.lazyValidation = dto.isLazyValidationCode();
            model.paymentValidationCode = dto.getPaymentValidationCode();
            // The three payment link fields come from the optional metadata block and stay at
            // their defaults when it is absent.
            OrderDto.Metadata metadata = dto.getMetadata();
            if (metadata != null) {
                model.paymentUrl = metadata.getPaymentUrl();
                model.paymentValidationUrl = metadata.getPaymentValidationUrl();
                model.transactionCode = metadata.getTransactionCode();
            }
        }

        return model;
    }
}
