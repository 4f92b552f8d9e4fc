package app.account;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A remittance (Western Union) cash-in: the transfer found by its tracking number (mtcn) and then
 * claimed into the peso wallet. It travels between screens as the "EXTRA_CASH_IN" extra.
 */
public class BuyOrderRequest implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("mtcn")
    public String mtcn;

    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;

    @SerializedName("service_fee")
    public BigDecimal serviceFee;

    @SerializedName("amount_to_be_received")
    public BigDecimal amountToBeReceived;

    @SerializedName("status")
    public String status;

    @SerializedName("sender_name")
    public String senderName;

    @SerializedName("sender_country")
    public String senderCountry;

    @SerializedName("receiver_name")
    public String receiverName;

    /** Reads the "cash-in" object of a response, or the object itself when it has none. */
    public static BuyOrderRequest fromJson(JSONObject json) {
        JSONObject cashIn = json.has("cash-in") ? json.optJSONObject("cash-in") : json;
        BuyOrderRequest request = new BuyOrderRequest();
        request.id = optString(cashIn, "id");
        request.mtcn = optString(cashIn, "mtcn");
        request.amount = optString(cashIn, "amount");
        request.currency = optString(cashIn, "currency");
        request.status = optString(cashIn, "status");
        request.senderName = optString(cashIn, "sender_name");
        request.senderCountry = optString(cashIn, "sender_country");
        request.receiverName = optString(cashIn, "receiver_name");
        String fee = optString(cashIn, "service_fee");
        request.serviceFee = fee == null ? null : new BigDecimal(fee);
        String received = optString(cashIn, "amount_to_be_received");
        request.amountToBeReceived = received == null ? null : new BigDecimal(received);
        return request;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
