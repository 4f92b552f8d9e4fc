package app.cashout.sources;

import app.account.BuyOrder;
import app.account.Order;
import app.account.Settlement;

import app.config.AppUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Flat holder copied into Order or BuyOrder. Most fields land under unrelated target names, so
 * check both copy methods before renaming anything.
 */
public class OrderModel {
    public String id;
    public String code;
    public String name;
    public String description;
    public String outletId;
    public String categoryId;
    public String region;
    public String currencyCode;
    public Date createdDate;
    public Date updatedDate;
    public String payoutCurrency;
    public String payoutMethod;
    public String outletName;    //being set as currency amount in copyToEntity()
    public String amountValue;
    public String statusText;
    public List<Settlement> outletFees;
    public Settlement fee;
    public String note;
    public boolean isMfa;
    public String productCode;
    public String addressLine;
    public String city;
    public String postalCode;
    public String notes;    //being set as currency in copyToRecord()
    public String country;

    public String accountName; public String currency; public String reference; public boolean isEnabled; public long createdAt; public long updatedAt; public String detail;
    public boolean hasBeepDocs; public boolean isPending; public boolean isCancelled; public String rate; public String status; public String type;
    public String amount; public String zone;

    /**
     * Targets behind a null check keep their previous value when the source is null or empty.
     */
    public void copyToRecord(Order newEntry) {
        newEntry.orderId = code;
        newEntry.status = categoryId;
        newEntry.createdDate = createdDate;
        newEntry.estimatedDeliveryDate = updatedDate;
        newEntry.currencyNet = payoutMethod;
        newEntry.currencyAmount = outletName;	//being set as currency amount in copyToEntity()
        newEntry.deliveryStatus = payoutCurrency;
        if (amountValue != null) {
            // Throws NumberFormatException if amountValue is not a decimal string.
            newEntry.settledAmount = new BigDecimal(amountValue);
        }
        if (outletFees != null && !outletFees.isEmpty()) {
            // Only the first fee settlement is kept.
            newEntry.settlement = outletFees.get(0);
        }
        if (fee != null){
            String feeAmount = fee.amount;
            String settlementCurrency = fee.currency;
            // Of fee, only settlementId is copied across.
            newEntry.remark = fee.settlementId;
        }
        newEntry.productCode = productCode;
        newEntry.archived = isMfa;
        newEntry.loadNumber = note;
        newEntry.currency = notes;    //being set as currency in copyToRecord()
    }

    public void copyToEntity(BuyOrder newEntry) {
        String transCode = code;

        newEntry.orderId = transCode;
        newEntry.btcAmount = currencyCode;
        newEntry.walletAddress = outletId;
        // status and statusRaw both receive categoryId.
        newEntry.status = newEntry.statusRaw = categoryId;
        newEntry.currencyAmount = outletName;
        newEntry.instructions = accountName;
        newEntry.receiptId = AppUtils.truncateTo12(transCode);

        newEntry.confirmationInstructions = currency;
        newEntry.confirmationLegend = reference;
        newEntry.markableAsPaid = isEnabled;
        // createdAt and updatedAt are seconds turned into milliseconds using long math. For
        // example, 1500 becomes 1500000, and 0 gives the epoch.
        newEntry.markedPaidTime = new Date(createdAt * 1000L);
        newEntry.expirationTime =  new Date(updatedAt * 1000L);
        newEntry.estimatedDeliveryTime = updatedDate;
        newEntry.createdTime = createdDate;
        newEntry.attachmentInstructions = detail;
        newEntry.attachmentEnabled = isPending;

        newEntry.lazyValidation = isCancelled;
        newEntry.paymentValidationCode = rate;
        newEntry.paymentUrl = status;
        newEntry.paymentValidationUrl = type;

        newEntry.transactionCode = amount;
    }
}
