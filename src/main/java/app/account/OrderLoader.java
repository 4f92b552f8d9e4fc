/*
 * Fetches the user's order history from the wallet service and turns the JSON into Order and
 * BuyOrder objects keyed by id, plus a list of the entries the response reports under orders.
 * loadOrders starts a fresh load: it rebuilds both maps and the list and reads pagination into
 * offset and total. loadMoreOrders appends later pages into those same structures, so it must
 * follow a loadOrders call. After a page, another page is fetched when all of these hold: fewer
 * than three entries have been listed, hasMore reports another page, and the page's cut-off date
 * is not before the caller's previous check time. The cut-off date is the earlier creation time of
 * the page's last sell and last buy entry.
 */
package app.account;

import android.text.TextUtils;

import app.auth.HttpClient;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in public fields that both load methods overwrite or extend, so a chain of
 * loadMoreOrders calls depends on the maps, list and offset left by the preceding loadOrders call.
 */
public class OrderLoader {

    /**
     * Total order count reported by the server's pagination block; hasMore compares it against
     * offset.
     */
    public int total = 0;
    public Wallet account;
    /**
     * Active entries that passed the currency filter, in response order, with later pages appended
     * at the end.
     */
    public LinkedList<StatusHistoryItem> orders;
    /**
     * Buy orders from every page loaded in the current chain, keyed by order id; active entries
     * are resolved against this map, and a repeated id replaces the earlier object.
     */
    public WeakHashMap<String, BuyOrder> buyOrders;
    /**
     * Sell orders from every page loaded in the current chain, keyed by order id; resolved the
     * same way as buyOrders.
     */
    public WeakHashMap<String, Order> sellOrders;
    /**
     * Server-reported offset of the last page read; hasMore and the next page request both start
     * from it.
     */
    public int offset = 0;
    /**
     * Number of entries added to orders since loadOrders began, summed across chained
     * loadMoreOrders calls; the three-entry threshold is checked against it.
     */
    public int orderCount = 0;


    /**
     * The account may be null, in which case active orders are listed without a currency filter.
     */
    public OrderLoader(Wallet account) {
        this.account = account;
    }

    /**
     * Fetches the first page with no offset parameter, replaces both maps and the list, and may
     * chain into loadMoreOrders. A null previousCheckedTime disables chaining. Returns true once
     * pagination is read, and false after any exception; fields assigned before the failure keep
     * their new values.
     */
    public boolean loadOrders(Date previousCheckedTime) {
        // Reset first, so a load that fails keeps no count from an earlier run.
        orderCount = 0;
        try {
            // The reply is parsed as one JSON object; a body that is not one throws JSONException,
            // which is caught below.
            String rawResult = HttpClient.getText("https://api.walletservice.example/v1/order", AppSession.getInstance().token); // retrieve history from server
            JSONObject json = new JSONObject(rawResult);

            // Cut-off date for chaining: first set from the last sell order, then lowered to the
            // last buy order's creation time if that is earlier. Example: last sell created at
            // 12:00 and last buy at 09:00 gives 09:00.
            Date lastDate = null;
            // When success is false, the maps and list keep their previous contents and only the
            // pagination block is read.
            if (json.getBoolean("success")) {

                // reading available sell orders
                sellOrders = new WeakHashMap<String, Order>();
                // getJSONArray throws when the key is missing, so a response without sell_orders
                // fails the whole load.
                JSONArray jsonSellOrders = json.getJSONArray("sell_orders");
                for (int i = 0; i < jsonSellOrders.length(); i++) {
                    JSONObject jsonOrder = jsonSellOrders.getJSONObject(i);
                    Order order = new Order();

                    order.orderId = jsonOrder.optString("id");
                    // optString yields an empty string for a missing key, and new BigDecimal("")
                    // throws NumberFormatException. Each of these three amounts must therefore be
                    // present and numeric.
                    BigDecimal sellAmount = new BigDecimal(jsonOrder.optString("due_btc_amount"));
                    BigDecimal actualBTCAmount = new BigDecimal(jsonOrder.optString("btc_received"));
                    BigDecimal pendingBTCAmount = new BigDecimal(jsonOrder.optString("btc_pending"));

                    // sum of due, received and pending amounts
                    sellAmount = sellAmount.add(actualBTCAmount).add(pendingBTCAmount);
                    // stripTrailingZeros then toPlainString gives plain decimal text without
                    // exponent notation. Example: 0.10000000 + 0.4 + 0 = 0.50000000 becomes "0.5".
                    String btcAmount = sellAmount.stripTrailingZeros().toPlainString();

                    String walletAddress = jsonOrder.optString("wallet_address");
                    String qrCode = jsonOrder.optString("qr_img_url");
                    order.status = jsonOrder.optString("status");
                    String receiptId = jsonOrder.optString("confirmation_code");

                    String rate = jsonOrder.optString("rate");

                    order.currencyNet = jsonOrder.optString("currency_net");
                    order.currencyAmount = jsonOrder.optString("currency_amount");
                    order.currency = jsonOrder.optString("currency");

                    // An absent or JSON null settled amount counts as zero rather than failing the load.
                    order.settledAmount = jsonOrder.isNull("currency_settled") ? BigDecimal.ZERO : new BigDecimal(jsonOrder.optString("currency_settled", "0"));
                    order.refunded = jsonOrder.optBoolean("is_refunded", false);

                    // created_time is in seconds; multiplying by 1000 gives the milliseconds Date
                    // expects. A missing value gives the epoch, new Date(0).
                    order.createdDate = new Date(jsonOrder.optLong("created_time", 0) * 1000);
                    order.estimatedDeliveryDate = new Date(jsonOrder.optLong("estimated_delivery_time", 0) * 1000);

                    // deliveryUrl holds the source account currency; the active-order filter below
                    // compares it with the account's currency.
                    order.deliveryUrl = jsonOrder.optString("source_account_currency");
                    order.deliveryStatus = jsonOrder.optString("delivery_status");

                    Outlet outlet = new Outlet();
                    // payment_account and its nested payment_outlet are required; getJSONObject
                    // throws if either is absent.
                    JSONObject accountObject = jsonOrder.getJSONObject("payment_account");
                    JSONObject paymentOutletObject = accountObject.getJSONObject("payment_outlet");
                    outlet.id = paymentOutletObject.optString("id");
                    outlet.name = paymentOutletObject.optString("name");
                    outlet.logoUrl = paymentOutletObject.optString("logo_url");

                    JSONArray fieldArray = accountObject.getJSONArray("required_fields");
                    // Each listed field is marked required and keyed by its name, so a repeated
                    // name keeps the last entry. Fields are dropped when the outlet has no map.
                    for (int fieldindex = 0; fieldindex < fieldArray.length(); fieldindex++) {
                        JSONObject fieldObject = fieldArray.getJSONObject(fieldindex);
                        OutletField field = OutletField.create(fieldObject.optString("name"), fieldObject.optString("value"));
                        field.label = fieldObject.optString("legend");
                        field.required = true;
                        HashMap<String, OutletField> outletFields = outlet.fields;
                        if (outletFields != null)
                            outletFields.put(field.name, field);
                    }

                    // categoryId comes from the order object itself, not from the nested
                    // payment_outlet.
                    outlet.categoryId = jsonOrder.optString("payment_outlet_type_id");
                    order.outlet = outlet;

                    JSONObject fields = jsonOrder.optJSONObject("fields");
                    // Only a non-empty phone_number_load is copied; otherwise loadNumber keeps its
                    // default.
                    if (fields != null && !TextUtils.isEmpty(fields.optString("phone_number_load")))
                        order.loadNumber = fields.getString("phone_number_load");

                    JSONArray settlements = jsonOrder.optJSONArray("settlements");
                    // Only the first settlement is parsed; any later ones are ignored.
                    if (settlements != null && settlements.length() > 0)
                        order.settlement = Settlement.fromJson(settlements.getJSONObject(0));

                    JSONObject settlementDetails = jsonOrder.optJSONObject("settlement_detail");
                    if (settlementDetails != null) {
                        String confirmationCode = settlementDetails.optString("confirmation_code");
                        String notes = settlementDetails.optString("notes");
                        // optString returns an empty string rather than null for a missing key, so
                        // remark is set, possibly to empty, whenever settlement_detail is present.
                        if (notes != null)
                            order.remark = notes;
                        String deliveredBy = settlementDetails.optString("delivered_by");
                    }

                    order.productCode = jsonOrder.optString("product_code");

                    // Stored by id so the active entries read below can find this object.
                    sellOrders.put(order.orderId, order);
                    // Only the final element of the sell array sets the cut-off date.
                    if (i == jsonSellOrders.length() - 1) {
                        lastDate = order.createdDate;
                    }
                }

                // reading available buy orders
                buyOrders = new WeakHashMap<String, BuyOrder>();
                // Required like sell_orders; a missing key fails the load.
                JSONArray jsonBuyOrders = json.getJSONArray("buy_orders");
                for (int i = 0; i < jsonBuyOrders.length(); i++) {
                    JSONObject jsonOrder = jsonBuyOrders.getJSONObject(i);
                    BuyOrder order = new BuyOrder();

                    order.orderId = jsonOrder.optString("id");
                    order.btcAmount = jsonOrder.optString("btc_amount");
                    order.walletAddress = jsonOrder.optString("target_wallet");
                    order.status = jsonOrder.optString("status");
                    order.statusRaw = jsonOrder.optString("status_description");
                    order.currencyAmount = jsonOrder.optString("currency_amount");
                    order.currency = jsonOrder.optString("currency");
                    // orderType holds the target account currency; the active-order filter
                    // compares it with the account currency.
                    order.orderType = jsonOrder.optString("target_account_currency");
                    order.instructions = jsonOrder.optString("instructions");
                    order.receiptId = jsonOrder.optString("confirmation_code");
                    order.confirmationInstructions = jsonOrder.optString("confirmation_instructions");
                    order.confirmationLegend = jsonOrder.optString("confirmation_legend");
                    // Defaults to true when the key is absent, while the other flags here default
                    // to false.
                    order.markableAsPaid = jsonOrder.optBoolean("is_markable_as_paid", true);
                    order.markedPaidTime    = new Date(jsonOrder.optLong("marked_paid_at", 0) * 1000);

                    order.expirationTime    = new Date(jsonOrder.optLong("expiration_time", 0) * 1000);
                    order.estimatedDeliveryTime = new Date(jsonOrder.optLong("estimated_delivery_time", 0) * 1000);
                    order.createdTime    = new Date(jsonOrder.optLong("created_time", 0) * 1000);

                    order.attachmentEnabled = jsonOrder.optBoolean("is_attachment_enabled", false);
                    boolean attachmentRequired = jsonOrder.optBoolean("is_attachment_required", false);
                    order.attachmentInstructions = jsonOrder.optString("attachment_instructions");

                    order.lazyValidation = jsonOrder.optBoolean("is_lazy_validation_code", false);
                    // getString, unlike the optString calls around it, throws when
                    // payment_validation_code is missing, so every buy order must carry it.
                    order.paymentValidationCode = jsonOrder.getString("payment_validation_code");

                    // metadata is optional; without it the payment URLs and transaction code keep
                    // their defaults.
                    JSONObject metadata = jsonOrder.optJSONObject("metadata");
                    if (metadata != null) {
                        order.paymentUrl = metadata.optString("payment_url");
                        order.paymentValidationUrl = metadata.optString("payment_validation_url");
                        order.transactionCode = metadata.optString("transaction_code");
                    }

                    Outlet outlet = new Outlet();
                    outlet.id = jsonOrder.optString("payment_outlet_id");
                    // Each of these four amounts must parse as a number, or the BigDecimal
                    // constructor throws and the load fails.
                    outlet.maxFee = new BigDecimal(jsonOrder.optString("coins_fee"));
                    outlet.percentFee = new BigDecimal(jsonOrder.optString("payment_total"));
                    outlet.fixedFee = new BigDecimal(jsonOrder.optString("subtotal"));
                    outlet.minFee = new BigDecimal(jsonOrder.optString("payment_method_fee"));
                    outlet.id = jsonOrder.optString("payment_outlet_id");
                    outlet.name = jsonOrder.optString("payment_outlet_name");
                    outlet.categoryId = jsonOrder.optString("payment_outlet_type_id");
                    order.paymentMethodInfo = outlet;

                    buyOrders.put(order.orderId, order);
                    if (i == jsonBuyOrders.length() - 1) {
                        // Takes the earlier of the sell-derived cut-off and the last buy order's
                        // creation time. With no sell orders, lastDate is still null and this buy
                        // time is used.
                        if (lastDate == null || lastDate.after(order.createdTime))
                            lastDate = order.createdTime;
                    }

                }

                // reading active orders
                orders = new LinkedList<StatusHistoryItem>();
                // Each active entry names an order by id and type, and is resolved against the
                // maps just built from this same response.
                JSONArray jsonOrders = json.getJSONArray("orders");
                for (int i = 0; i < jsonOrders.length(); i++) {
                    JSONObject jsonOrder = jsonOrders.getJSONObject(i);
                    // order_details, its id and its type are all required.
                    JSONObject details = jsonOrder.getJSONObject("order_details");
                    StatusHistoryItem order;

                    String orderId = details.getString("id");
                    // Any type other than buy_order is treated as a sell order.
                    if (details.getString("type").equals("buy_order")) {
                        // The active entry's status replaces the status parsed from buy_orders.
                        order = buyOrders.get(orderId);
                        ((BuyOrder) order).status = jsonOrder.optString("status");
                    }
                    else {
                        // For sell orders, the entry's is_favorite flag is stored in archived,
                        // alongside favorite_id.
                        order = sellOrders.get(orderId);
                        ((Order) order).archived = details.optBoolean("is_favorite", false);
                        ((Order) order).favoriteId = details.optString("favorite_id");
                    }

                    // With an account, buy orders pass when their target account currency matches.
                    // Sell orders pass when their source account currency matches or is the text
                    // "null", which optString returns for a JSON null value. Without an account,
                    // every resolved entry is listed.
                    if (account != null) {
                        if (order instanceof BuyOrder) {
                            if (((BuyOrder) order).paymentMethodInfo != null && ((BuyOrder) order).paymentMethodInfo.id.equals("wu_deposit"))  { // western union deposits are listed only once successful or released
                                if ((order.getStatus().equals("success") || order.getStatus().equals("released")) && ((BuyOrder) order).orderType.equals(account.currency))
                                    orders.add(order);
                            } else {
                                // Buy orders from other outlets are listed whenever their target
                                // account currency matches, whatever their status.
                                if (((BuyOrder) order).orderType.equals(account.currency))
                                    orders.add(order);
                            }
                        } else if (((Order) order).deliveryUrl.equals(account.currency) || ((Order) order).deliveryUrl == null || ((Order) order).deliveryUrl.equals("null"))
                            orders.add(order);
                    } else {
                        orders.add(order);
                    }
                }
            }
            // meta.pagination is read even when success is false; if either object is missing, the
            // call throws and the method returns false.
            JSONObject meta = json.getJSONObject("meta");
            JSONObject pagination = meta.getJSONObject("pagination");
            // offset takes the server's value rather than being advanced locally.
            offset = pagination.getInt("offset");
            total = pagination.getInt("total");

            // Counts the entries listed from this first page; chained loadMoreOrders calls add
            // their own.
            orderCount = orders.size();
            // Example: 2 entries listed, offset 0 and total 25 give hasMore true, since 10 < 25,
            // so chaining proceeds if a check time was given.
            if (orderCount < 3 && hasMore() && previousCheckedTime != null) {
                // Keeps paging only while the cut-off is on or after previousCheckedTime. Example:
                // a 09:00 cut-off with an 08:00 previous check fetches another page; a 07:00
                // cut-off stops.
                if (lastDate.after(previousCheckedTime) || lastDate.equals(previousCheckedTime)) {
                    // The chained call's result is ignored, so this method still returns true when
                    // a later page fails.
                    loadMoreOrders(orders.size(), previousCheckedTime);
                }
            }

            return true;
        } catch (Exception e) {
            // Any failure, including JSON, number-format and network errors, is printed, reported
            // and turned into a false result.
            e.printStackTrace();
            WalletUtils.reportException(e);
        }
        return false;
    }

    /**
     * Appends the next page to the existing maps and list. Expects `sellOrders` and `buyOrders` to
     * have been created by `loadOrders`. previousOrdersAmount is the list size before this page
     * is loaded.
     */
    public boolean loadMoreOrders(int previousOrdersAmount, Date previousCheckedTime) {

        try {
            // Requests one page of 10 beyond the current offset, e.g. offset 0 requests offset=10.
            // The server's value then replaces it.
            int nextOffset = offset + 10;

            // Unlike loadOrders, this request sends limit=10 along with the offset, matching the
            // ten-per-page step that hasMore assumes.
            String rawResult = HttpClient.getText("https://api.walletservice.example/v1/order?offset=" + nextOffset + "&limit=10", AppSession.getInstance().token); // retrieve history from server
            JSONObject json = new JSONObject(rawResult);

            // Cut-off for this page only, built from the same last-element rule as loadOrders.
            Date lastDate = null;
            if (json.getBoolean("success")) {

                // reading available sell orders
                JSONArray jsonSellOrders = json.getJSONArray("sell_orders");
                for (int i = 0; i < jsonSellOrders.length(); i++) {
                    JSONObject jsonOrder = jsonSellOrders.getJSONObject(i);
                    Order order = new Order();

                    order.orderId = jsonOrder.optString("id");
                    // As in loadOrders, all three amounts must be present and numeric, or the page
                    // fails.
                    BigDecimal sellAmount = new BigDecimal(jsonOrder.optString("due_btc_amount"));
                    BigDecimal actualBTCAmount = new BigDecimal(jsonOrder.optString("btc_received"));
                    BigDecimal pendingBTCAmount = new BigDecimal(jsonOrder.optString("btc_pending"));

                    // sum of due, received and pending amounts
                    sellAmount = sellAmount.add(actualBTCAmount).add(pendingBTCAmount);
                    String btcAmount = sellAmount.stripTrailingZeros().toPlainString();

                    String walletAddress = jsonOrder.optString("wallet_address");
                    String qrCode = jsonOrder.optString("qr_img_url");
                    order.status = jsonOrder.optString("status");
                    String receiptId = jsonOrder.optString("confirmation_code");

                    String rate = jsonOrder.optString("rate");

                    order.currencyNet = jsonOrder.optString("currency_net");
                    order.currencyAmount = jsonOrder.optString("currency_amount");
                    order.currency = jsonOrder.optString("currency");

                    order.settledAmount = jsonOrder.isNull("currency_settled") ? BigDecimal.ZERO : new BigDecimal(jsonOrder.optString("currency_settled", "0"));
                    order.refunded = jsonOrder.optBoolean("is_refunded", false);

                    // Seconds to milliseconds as in loadOrders; a missing value gives the epoch.
                    order.createdDate = new Date(jsonOrder.optLong("created_time", 0) * 1000);
                    order.estimatedDeliveryDate = new Date(jsonOrder.optLong("estimated_delivery_time", 0) * 1000);

                    order.deliveryUrl = jsonOrder.optString("source_account_currency");
                    order.deliveryStatus = jsonOrder.optString("delivery_status");

                    Outlet outlet = new Outlet();
                    JSONObject accountObject = jsonOrder.getJSONObject("payment_account");
                    JSONObject paymentOutletObject = accountObject.getJSONObject("payment_outlet");
                    outlet.id = paymentOutletObject.optString("id");
                    outlet.name = paymentOutletObject.optString("name");
                    outlet.logoUrl = paymentOutletObject.optString("logo_url");

                    // Required field list: each entry is marked required and keyed by name.
                    JSONArray fieldArray = accountObject.getJSONArray("required_fields");
                    for (int fieldindex = 0; fieldindex < fieldArray.length(); fieldindex++) {
                        JSONObject fieldObject = fieldArray.getJSONObject(fieldindex);
                        OutletField field = OutletField.create(fieldObject.optString("name"), fieldObject.optString("value"));
                        field.label = fieldObject.optString("legend");
                        field.required = true;
                        HashMap<String, OutletField> outletFields = outlet.fields;
                        if (outletFields != null)
                            outletFields.put(field.name, field);
                    }

                    outlet.categoryId = jsonOrder.optString("payment_outlet_type_id");
                    order.outlet = outlet;

                    JSONObject fields = jsonOrder.optJSONObject("fields");
                    if (fields != null && !TextUtils.isEmpty(fields.optString("phone_number_load")))
                        order.loadNumber = fields.getString("phone_number_load");

                    JSONArray settlements = jsonOrder.optJSONArray("settlements");
                    if (settlements != null && settlements.length() > 0)
                        order.settlement = Settlement.fromJson(settlements.getJSONObject(0));

                    JSONObject settlementDetails = jsonOrder.optJSONObject("settlement_detail");
                    if (settlementDetails != null) {
                        String confirmationCode = settlementDetails.optString("confirmation_code");
                        String notes = settlementDetails.optString("notes");
                        if (notes != null)
                            order.remark = notes;
                        String deliveredBy = settlementDetails.optString("delivered_by");
                    }

                    order.productCode = jsonOrder.optString("product_code");

                    // Adds to the map kept from earlier pages, and an id seen before is replaced
                    // by this page's object. sellOrders must already exist, or put throws and the
                    // call returns false.
                    sellOrders.put(order.orderId, order);

                    if (i == jsonSellOrders.length() - 1) {
                        // lastDate is still null at this point, so the last sell order's creation
                        // time becomes the cut-off.
                        if (lastDate == null || lastDate.after(order.createdDate))
                            lastDate = order.createdDate;
                    }
                }

                // reading available buy orders
                JSONArray jsonBuyOrders = json.getJSONArray("buy_orders");
                for (int i = 0; i < jsonBuyOrders.length(); i++) {
                    JSONObject jsonOrder = jsonBuyOrders.getJSONObject(i);
                    BuyOrder order = new BuyOrder();

                    order.orderId = jsonOrder.optString("id");
                    order.btcAmount = jsonOrder.optString("btc_amount");
                    order.walletAddress = jsonOrder.optString("target_wallet");
                    order.status = jsonOrder.optString("status");
                    order.statusRaw = jsonOrder.optString("status_description");
                    order.currencyAmount = jsonOrder.optString("currency_amount");
                    order.currency = jsonOrder.optString("currency");
                    order.orderType = jsonOrder.optString("target_account_currency");
                    order.instructions = jsonOrder.optString("instructions");
                    order.receiptId = jsonOrder.optString("confirmation_code");
                    order.confirmationInstructions = jsonOrder.optString("confirmation_instructions");
                    order.confirmationLegend = jsonOrder.optString("confirmation_legend");
                    order.markableAsPaid = jsonOrder.optBoolean("is_markable_as_paid", true);
                    order.markedPaidTime = new Date(jsonOrder.optLong("marked_paid_at", 0) * 1000);

                    order.expirationTime = new Date(jsonOrder.optLong("expiration_time", 0) * 1000);
                    order.estimatedDeliveryTime = new Date(jsonOrder.optLong("estimated_delivery_time", 0) * 1000);
                    order.createdTime = new Date(jsonOrder.optLong("created_time", 0) * 1000);

                    order.attachmentEnabled = jsonOrder.optBoolean("is_attachment_enabled", false);
                    boolean attachmentRequired = jsonOrder.optBoolean("is_attachment_required", false);
                    order.attachmentInstructions = jsonOrder.optString("attachment_instructions");
                    order.lazyValidation = jsonOrder.optBoolean("is_lazy_validation_code", false);
                    // payment_validation_code is required here as well; a buy order without it
                    // fails the page.
                    order.paymentValidationCode = jsonOrder.getString("payment_validation_code");

                    JSONObject metadata = jsonOrder.optJSONObject("metadata");
                    if (metadata != null) {
                        order.paymentUrl = metadata.optString("payment_url");
                        order.paymentValidationUrl = metadata.optString("payment_validation_url");
                        order.transactionCode = metadata.optString("transaction_code");
                    }

                    Outlet outlet = new Outlet();
                    outlet.id = jsonOrder.optString("payment_outlet_id");
                    // These four amounts must parse as numbers, as in loadOrders.
                    outlet.maxFee = new BigDecimal(jsonOrder.optString("coins_fee"));
                    outlet.percentFee = new BigDecimal(jsonOrder.optString("payment_total"));
                    outlet.fixedFee = new BigDecimal(jsonOrder.optString("subtotal"));
                    outlet.minFee = new BigDecimal(jsonOrder.optString("payment_method_fee"));
                    outlet.id = jsonOrder.optString("payment_outlet_id");
                    outlet.name = jsonOrder.optString("payment_outlet_name");
                    outlet.categoryId = jsonOrder.optString("payment_outlet_type_id");
                    order.paymentMethodInfo = outlet;


                    // Adds to the buy map from earlier pages, so later active entries can resolve
                    // ids from any page in the chain.
                    buyOrders.put(order.orderId, order);
                    if (i == jsonBuyOrders.length() - 1) {
                        // Lowers the cut-off to the last buy order's creation time when that is
                        // earlier.
                        if (lastDate == null || lastDate.after(order.createdTime))
                            lastDate = order.createdTime;
                    }

                }


                // reading active orders
                if (orders == null)
                    orders = new LinkedList<StatusHistoryItem>();

                // Entries are appended to the list kept from earlier pages, which is created above
                // only when none exists, so list order follows page order.
                JSONArray jsonOrders = json.getJSONArray("orders");
                for (int i = 0; i < jsonOrders.length(); i++) {
                    JSONObject jsonOrder = jsonOrders.getJSONObject(i);
                    JSONObject details = jsonOrder.getJSONObject("order_details");
                    StatusHistoryItem order;

                    String orderId = details.getString("id");
                    // The lookup can find orders parsed on any earlier page, since both maps
                    // accumulate across the chain.
                    if (details.getString("type").equals("buy_order")) {
                        order = buyOrders.get(orderId);
                        ((BuyOrder) order).status = jsonOrder.optString("status");
                    }
                    else {
                        order = sellOrders.get(orderId);
                        ((Order) order).archived = details.optBoolean("is_favorite", false);
                        ((Order) order).favoriteId = details.optString("favorite_id");
                    }

                    // Same currency filter as loadOrders, applied to this page's active entries.
                    if (account != null) {
                        if (order instanceof BuyOrder) {
                            // As in loadOrders, "success" and "released" are listed.
                            if (((BuyOrder) order).paymentMethodInfo != null && ((BuyOrder) order).paymentMethodInfo.id.equals("wu_deposit"))  { // western union deposits are listed only once successful or released
                                if ((order.getStatus().equals("success") || order.getStatus().equals("released")) && ((BuyOrder) order).orderType.equals(account.currency))
                                    orders.add(order);
                            } else {
                                if (((BuyOrder) order).orderType.equals(account.currency))
                                    orders.add(order);
                            }
                        } else if (((Order) order).deliveryUrl.equals(account.currency) || ((Order) order).deliveryUrl == null || ((Order) order).deliveryUrl.equals("null"))
                            orders.add(order);
                    } else {
                        orders.add(order);
                    }
                }
            }
            JSONObject meta = json.getJSONObject("meta");
            JSONObject pagination = meta.getJSONObject("pagination");
            // The server offset replaces the local one, so the next chained call requests 10
            // beyond it.
            offset = pagination.getInt("offset");
            total = pagination.getInt("total");
            // Example: 2 listed before this page and 4 now adds 2 to orderCount.
            orderCount += orders.size() - previousOrdersAmount;
            // Same chaining test as loadOrders, but orderCount now sums entries listed over every
            // page in this chain.
            if (orderCount < 3 && hasMore() && previousCheckedTime != null) {
                if (lastDate.after(previousCheckedTime) || lastDate.equals(previousCheckedTime)) {
                    // Recursion continues page by page until a condition fails or a page throws,
                    // and the deepest call's result is returned.
                    return loadMoreOrders(orders.size(), previousCheckedTime);
                }
            }
            return true;
        } catch (Exception e) {
            // Failures are printed, reported and returned as false, as in loadOrders.
            e.printStackTrace();
            WalletUtils.reportException(e);
        }
        return false;
    }

    /**
     * Assumes 10 orders per page. Example: offset 0 with total 25 gives 10 < 25, true. Offset 15
     * gives 25 < 25, false.
     */
    public boolean hasMore() {
        return (offset + 10 < total);
    }

}
