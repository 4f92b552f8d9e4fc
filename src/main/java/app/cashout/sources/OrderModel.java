/*
 * Flat, mutable order data that OrderMapper builds in the sell-order use cases and that is copied
 * out field by field. copyToRecord fills an Order with status, amounts, settlement and delivery
 * data. copyToEntity fills a BuyOrder with payment instructions, wallet data and timestamps. Both
 * write onto the object passed in and return nothing, so that object keeps any field they do not
 * set.
 */
package app.cashout.sources;

import app.account.BuyOrder;
import app.account.Order;
import app.account.Settlement;

import app.config.AppUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Flat holder copied into Order or BuyOrder.
 */
public class OrderModel {
    public String confirmationCode;
    public String id;
    public String qrImgUrl;
    public String userUri;
    public String walletAddress;
    public String status;
    public String expiresEpoch;
    public String btcAmount;
    public Date createdDate;
    public Date estimatedDeliveryTime;
    public String deliveryStatus;
    public String currencyNet;
    public String currencyAmount;
    public String currencySettled;
    public String rate;
    public List<Settlement> settlements;
    public Settlement settlementDetail;
    public String phoneNumberLoad;
    public boolean favorite;
    public String productCode;
    public String transactionId;
    public String targetAddress;
    public String senderAddress;
    public String currency;
    public String createdAt;

    /**
     * copyToRecord reads none of the fields from here on; markedPaidTime and expirationTime hold
     * epoch seconds.
     */
    public String instructions; public String confirmationInstructions; public String confirmationLegend; public boolean markableAsPaid; public long markedPaidTime; public long expirationTime; public String attachmentInstructions;
    public boolean attachmentRequired; public boolean attachmentEnabled; public boolean lazyValidation; public String paymentValidationCode; public String paymentUrl; public String paymentValidationUrl;
    public String transactionCode; public String btcReleased;

    /**
     * Fields copied unconditionally are overwritten even with null. settledAmount, settlement and
     * remark keep their earlier values when their source is null or empty.
     */
    public void copyToRecord(Order newEntry) {
        newEntry.orderId = id;
        newEntry.status = status;
        newEntry.createdDate = createdDate;
        newEntry.estimatedDeliveryDate = estimatedDeliveryTime;
        newEntry.currencyNet = currencyNet;
        newEntry.currencyAmount = currencyAmount;
        newEntry.deliveryStatus = deliveryStatus;
        if (currencySettled != null) {
            // Throws NumberFormatException if currencySettled is not a decimal string.
            newEntry.settledAmount = new BigDecimal(currencySettled);
        }
        // Only the first settlement is kept: given a list of two, the first is stored and the
        // second dropped.
        if (settlements != null && !settlements.isEmpty()) {
            newEntry.settlement = settlements.get(0);
        }
        if (settlementDetail != null){
            String feeAmount = settlementDetail.amount;
            String settlementCurrency = settlementDetail.currency;
            // Of settlementDetail, only settlementId is copied across.
            newEntry.remark = settlementDetail.settlementId;
        }
        newEntry.productCode = productCode;
        newEntry.archived = favorite;
        newEntry.loadNumber = phoneNumberLoad;
        newEntry.currency = currency;
    }

    public void copyToEntity(BuyOrder newEntry) {
        // The id is used twice: as orderId, and through AppUtils.truncateTo12 as receiptId.
        String transCode = id;

        newEntry.orderId = transCode;
        newEntry.btcAmount = btcAmount;
        newEntry.walletAddress = walletAddress;
        // status and statusRaw both receive the status.
        newEntry.status = newEntry.statusRaw = status;
        newEntry.currencyAmount = currencyAmount;
        newEntry.instructions = instructions;
        newEntry.receiptId = AppUtils.truncateTo12(transCode);

        newEntry.confirmationInstructions = confirmationInstructions;
        newEntry.confirmationLegend = confirmationLegend;
        newEntry.markableAsPaid = markableAsPaid;
        // markedPaidTime and expirationTime are seconds turned into milliseconds using long math. For
        // example, 1500 becomes 1500000, and 0 gives the epoch.
        newEntry.markedPaidTime = new Date(markedPaidTime * 1000L);
        newEntry.expirationTime =  new Date(expirationTime * 1000L);
        // Date objects are assigned by reference, so the model and the BuyOrder share the same
        // instances.
        newEntry.estimatedDeliveryTime = estimatedDeliveryTime;
        newEntry.createdTime = createdDate;
        newEntry.attachmentInstructions = attachmentInstructions;
        newEntry.attachmentEnabled = attachmentEnabled;

        newEntry.lazyValidation = lazyValidation;
        newEntry.paymentValidationCode = paymentValidationCode;
        newEntry.paymentUrl = paymentUrl;
        newEntry.paymentValidationUrl = paymentValidationUrl;

        newEntry.transactionCode = transactionCode;
    }
}
