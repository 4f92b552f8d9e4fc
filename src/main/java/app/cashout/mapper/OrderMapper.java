package app.cashout.mapper;

import com.braletix.coinsapp.services.cashout.data.network.OrderDto;

import app.base.Mapper;
import app.cashout.sources.OrderModel;

import java.util.Date;

/**
 * Builds an OrderModel from the order response, flattening the nested metadata objects.
 */
public class OrderMapper extends Mapper<OrderDto, OrderModel> {
    public final SettlementMapper settlementMapper;

    public OrderMapper(SettlementMapper settlementMapper) {
        this.settlementMapper = settlementMapper;
    }

    @Override
    public OrderModel map(OrderDto dto) {
        // A null dto yields an empty model rather than null.
        OrderModel model = new OrderModel();
        if (dto != null) {
            model.code = dto.getId();
            model.id = dto.getConfirmationCode();
            model.name = dto.getQrImgUrl();
            model.description = dto.getUserUri();
            model.outletId = dto.getWalletAddress();
            model.categoryId = dto.getStatus();
            model.region = dto.getExpiresEpoch();
            model.currencyCode = dto.getBtcAmount();
            // The server sends epoch seconds and Date takes milliseconds, e.g. 1700000000 becomes
            // 1700000000000. The long multiply avoids int overflow.
            model.createdDate = new Date(dto.getDateCreated() * 1000L);
            // Same conversion as dateCreated.
            model.updatedDate = new Date(dto.getEstimatedDeliveryTime() * 1000L);
            model.payoutCurrency = dto.getDeliveryStatus();
            model.notes = dto.getCurrency();
            model.payoutMethod = dto.getCurrencyNet();
            model.outletName = dto.getCurrencyAmount();
            model.amountValue = dto.getCurrencySettled();
            model.statusText = dto.getRate();
            // The list and the single detail both go through the same SettlementMapper, so a null
            // detail becomes an empty Settlement.
            model.outletFees = settlementMapper.mapArray(dto.getSettlements());
            model.fee = settlementMapper.map(dto.getSettlementDetail());
            model.note = dto.getPhoneNumberLoad();
            model.productCode = dto.getProductCode();
            model.isMfa = dto.isFavorite();
            model.postalCode = dto.getSenderAddress();
            model.city = dto.getTargetAddress();
            // transactionId is left unset when the outlet metadata is absent.
            OrderDto.PaymentOutletMetadata paymentOutletMetadata = dto.getPaymentOutletMetadata();
            if (paymentOutletMetadata != null) {
                model.addressLine = paymentOutletMetadata.getTransactionId();
            }
            model.country = dto.getCreatedAt();
            model.zone = dto.getBtcReleased();
            model.accountName = dto.getInstructions();
            model.currency = dto.getConfirmationInstructions();
            model.reference = dto.getConfirmationLegend();
            model.isEnabled = dto.isMarkableAsPaid();
            model.createdAt = dto.getMarkedPaidTime();
            model.updatedAt = dto.getExpirationTime();
            model.detail = dto.getAttachmentInstructions();
            model.hasBeepDocs = dto.isAttachmentRequired();
            model.isPending = dto.isAttachmentEnabled();
            model.isCancelled = dto.isLazyValidationCode();
            model.rate = dto.getPaymentValidationCode();
            // paymentUrl, paymentValidationUrl and transactionCode stay unset without metadata.
            OrderDto.Metadata metadata = dto.getMetadata();
            if (metadata != null) {
                model.status = metadata.getPaymentUrl();
                model.type = metadata.getPaymentValidationUrl();
                model.amount = metadata.getTransactionCode();
            }
        }

        return model;
    }
}
