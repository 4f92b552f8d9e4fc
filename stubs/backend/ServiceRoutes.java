// Endpoints of the stand-in backend (see Backend) beside those in Routes: outlets, categories and
// fees, cash-out (sell) and cash-in (buy) orders for banks, bills, load and gift cards, favourites,
// payment requests, red envelopes, remittance claims, verifications and uploads, help desk, inbox,
// missions, price alerts, CDN assets, Facebook's graph API, generic records and test hooks.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Store.Account;
import backend.Store.User;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static backend.Routes.empty;
import static backend.Routes.page;
import static backend.Routes.require;
import static backend.Routes.view;
import static backend.Routes.views;
import static backend.Seed.map;

/**
 * Registers the backend's HTTP handlers for payment outlets and fees, sell and buy orders, payment
 * requests and red envelopes, verification forms and uploads, support, inbox, stories, promotions,
 * virtual cards, tellers and generic per-user records; every handler reads and writes the
 * in-memory Store, locking on it where shared maps or balances change. A sell order is created in
 * awaiting_payment by newOrder, moves to pending when pay debits a wallet, and is switched to
 * completed by settle only when the order is next read after the Store's settle time has passed. A
 * buy order is created in awaiting_payment and becomes released when receive credits the target
 * wallet, either through the order's PUT or through the __backend test hooks. Teller exchanges
 * move through a fixed table of statuses, and funds change hands only on release with the matching
 * verification code.
 */
final class ServiceRoutes {

    static void register(Backend b) {
        Store s = b.store;
        outlets(b, s);
        orders(b, s);
        requests(b, s);
        kyc(b, s);
        misc(b, s);
        teller(b, s);
        generic(b, s);
    }

    // ---- outlets, categories, fees ----

    static List<Map<String, Object>> outletList(Store s, String kind, Req r) {
        String category = r.str("outlet_category", null);
        String q = r.str("search", r.str("q"));
        String region = r.str("provider_region");
        // recipient_type=msisdn: the load outlets whose number prefixes include the recipient's number
        String number = "msisdn".equals(r.str("recipient_type")) ? Store.normalizePhone(r.str("recipient_info", "")).replaceFirst("^\\+63", "0") : null;
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (s) {
            for (Map<String, Object> o : s.outlets.values()) {
                String cat = (String) ((Map<?, ?>) o.get("outlet_category")).get("id");
                if (kind.equals(o.get("_kind")) && (category == null || category.equals(cat)) && inView(r.str("ui_view"), cat)
                        && (!"1".equals(r.str("featured")) || Boolean.TRUE.equals(o.get("_featured")))
                        && (region == null || region.equals(o.get("provider_region")))
                        && (number == null || number.length() >= 4 && o.get("_prefixes") != null && ((List<?>) o.get("_prefixes")).contains(number.substring(0, 4)))
                        && (q == null || ((String) o.get("name")).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** The bills screens (ui_view bills_payment_*) see only bill categories: ids starting "bills" or ending "utilities". */
    static boolean inView(String uiView, String categoryId) {
        return uiView == null || !uiView.startsWith("bills") || categoryId.startsWith("bills") || categoryId.endsWith("utilities");
    }

    static void outlets(Backend b, Store s) {
        for (String kind : new String[]{"payout", "payin"}) {
            b.on("GET", "v4/" + kind + "-outlets|v3/" + kind + "-outlets", true, r -> {
                Map<String, Object> out = page(r, kind + "-outlets", outletList(s, kind, r));
                if ("1".equals(r.str("featured"))) {
                    out.put("featured-" + kind + "-outlets", out.get(kind + "-outlets"));
                }
                return out;
            });
            b.on("GET", "v4/" + kind + "-outlets/{id}|v3/" + kind + "-outlets/{id}", true, r -> {
                Map<String, Object> o = s.outlet(r.str("id"));
                if (!kind.equals(o.get("_kind"))) {
                    throw new ApiError(404, "not_found", "No outlet " + r.str("id") + ".");
                }
                return map(kind + "-outlet", view(o));
            });
            b.on("GET", "v3/" + kind + "-outlet-categories", true, r -> {
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (s) {
                    for (Map<String, Object> c : s.categories.values()) {
                        if (kind.equals(c.get("_kind")) && inView(r.str("ui_view"), (String) c.get("id"))) {
                            list.add(c);
                        }
                    }
                }
                return page(r, kind + "-outlet-categories", list);
            });
            b.on("GET", "v3/" + kind + "-outlet-categories/{id}", true, r -> {
                Map<String, Object> c = s.categories.get(kind + ":" + r.str("id"));
                if (c == null) {
                    throw new ApiError(404, "not_found", "No category " + r.str("id") + ".");
                }
                return map(kind + "-outlet-category", view(c));
            });
            b.on("GET", "v3/" + kind + "-outlet-fees", true, r -> {
                List<Map<String, Object>> fees = new ArrayList<>();
                String outlet = r.str("payment_outlet");
                synchronized (s) {
                    for (Map<String, Object> o : s.outlets.values()) {
                        if (kind.equals(o.get("_kind")) && (outlet == null || outlet.isEmpty() || outlet.equals(o.get("id")))) {
                            @SuppressWarnings("unchecked")
                            List<Map<String, Object>> tiers = (List<Map<String, Object>>) o.get("_fees");
                            fees.addAll(tiers);
                        }
                    }
                }
                Map<String, Object> out = page(r, kind + "-outlet-fees", fees);
                ((Map<String, Object>) out.get("meta")).put("next_page", 0);
                return out;
            });
        }
        b.on("GET", "v3/delivery-times", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String p : r.str("products", "").split(",")) {
                if (!p.isEmpty()) {
                    Map<String, Object> o = s.outlets.get(p);
                    boolean instant = o != null && "Instant".equals(s.categories.get(o.get("_kind") + ":" + ((Map<?, ?>) o.get("outlet_category")).get("id")).get("payout_duration"));
                    list.add(map("product", p, "estimated_delivery_time", Store.iso(System.currentTimeMillis() + (instant ? 60000L : 86400000L))));
                }
            }
            return map("delivery-times", list);
        });
        b.on("GET", "v1/paymentaccount", r -> {
            Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
            for (Map<String, Object> o : s.list("orders", r.me())) {
                if ("sell".equals(o.get("_kind"))) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> pa = (Map<String, Object>) o.get("payment_account");
                    accounts.putIfAbsent(Backend.GSON.toJson(pa.get("required_fields")) + pa.get("payment_outlet"), pa);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>(accounts.values());
            return map("payment-accounts", list.subList(0, Math.min(list.size(), Routes.parseInt(r.str("limit"), 20))));
        });
    }

    // ---- orders ----

    /** Sell (cash-out, bills, load, gift cards, red envelopes) and buy (cash-in) orders share one shape. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> newOrder(Store s, Req r, String kind) {
        User u = r.me();
        // Cash-in (buy) orders name their outlet payment_method (BuyOrder.buildParams).
        String outletId = r.str("payment_method") != null ? require(r, "payment_method") : require(r, "payment_outlet");
        Map<String, Object> outlet = s.outlet(outletId);
        BigDecimal amount;
        String productCode = r.str("product_code");
        if (productCode != null && !productCode.isEmpty()) {
            amount = null;
            for (Map<String, Object> p : (List<Map<String, Object>>) outlet.get("products")) {
                if (productCode.equals(p.get("code"))) {
                    amount = new BigDecimal((String) p.get("amount"));
                }
            }
            if (amount == null) {
                throw new ApiError(400, "invalid_product", "No product " + productCode + " at " + outlet.get("name") + ".", "product_code");
            }
        } else {
            amount = Store.amount(r.str("currency_amount_locked", r.str("currency_amount", r.str("base_amount", r.str("amount")))));
        }
        if (r.str("item_id") != null && "gift_cards".equals(((Map<?, ?>) outlet.get("outlet_category")).get("id"))) {
            // a gift card order: the merchant's denomination (item_id) times item_quantity
            int quantity = Routes.parseInt(r.str("item_quantity"), 0);
            if (quantity < 1) {
                throw new ApiError(400, "invalid_quantity", "Enter a quantity of at least 1.", "item_quantity");
            }
            amount = giftCardValue(s, r.str("merchant_id"), r.str("item_id")).multiply(BigDecimal.valueOf(quantity));
        }
        s.checkLimits(outlet, amount, u);
        // Crypto outlets take the network fee the app was quoted (fee_amount), in the outlet's currency.
        String cur = (String) outlet.get("default_currency");
        BigDecimal fee = "PHP".equals(cur) || r.str("fee_amount") == null ? s.fee(outlet, amount) : Store.amount(r.str("fee_amount"));
        if (r.str("currency_amount_locked") != null && (productCode == null || productCode.isEmpty()) && r.str("item_id") == null) {
            amount = amount.subtract(fee); // a locked amount is the total that the wallet pays, the fee inside it (base_amount puts it on top)
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map<String, Object> f : (List<Map<String, Object>>) outlet.get("fields")) {
            String v = r.str((String) f.get("name"));
            if (v == null && r.body.get("fields") instanceof Map) {
                Object nested = ((Map<String, Object>) r.body.get("fields")).get(f.get("name"));
                v = nested == null ? null : String.valueOf(nested);
            }
            if (v == null && Boolean.TRUE.equals(f.get("is_required")) && "sell".equals(kind)) {
                throw new ApiError(400, "required", f.get("label") + " is required.", (String) f.get("name"));
            }
            if (v != null) {
                fields.put((String) f.get("name"), v);
            }
        }
        if (fields.containsKey("target_address") && "crypto".equals(((Map<?, ?>) outlet.get("outlet_category")).get("id"))) {
            Store.checkAddress(cur, (String) fields.get("target_address"));
        }
        Routes.tfa(s, r);
        List<Map<String, Object>> required = new ArrayList<>();
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            required.add(map("name", f.getKey(), "value", f.getValue(), "legend", f.getKey()));
        }
        long now = System.currentTimeMillis();
        String code = s.code();
        BigDecimal rate = s.rate("BTC", "buy".equals(kind));
        Map<String, Object> o = map("_kind", kind, "type", kind + "_order", "status", "buy".equals(kind) ? "awaiting_payment" : "awaiting_payment",
                "currency", cur, "rate", Store.money(rate, "PHP"),
                "currency_amount", Store.money("sell".equals(kind) ? amount.add(fee) : amount, cur), "currency_net", Store.money(amount, cur),
                "coins_fee", Store.money(fee, cur), "payment_method_fee", "0.00", "subtotal", Store.money(amount, cur),
                "payment_total", Store.money(amount.add(fee), cur), "fee", Store.money(fee, cur),
                "btc_amount", Store.money(amount.divide(rate, 8, RoundingMode.UP), "BTC"), "due_btc_amount", Store.money(amount.divide(rate, 8, RoundingMode.UP), "BTC"),
                "btc_received", "0", "btc_pending", "0", "btc_released", "0", "currency_settled", "0.00", "is_refunded", false,
                "payment_outlet", outletId, "payment_outlet_id", outletId, "payment_outlet_name", outlet.get("name"),
                "payment_outlet_type_id", ((Map<?, ?>) outlet.get("outlet_category")).get("id"),
                "payment_account", map("id", s.nextId(), "payment_outlet", view(outlet), "required_fields", required),
                "fields", fields, "product_code", productCode == null ? "" : productCode, "phone_number_load", fields.getOrDefault("phone_number_load", ""),
                "confirmation_code", "", "confirmation_instructions", "Enter the reference number on your receipt.", "confirmation_legend", "Reference number",
                "payment_validation_code", code, "is_lazy_validation_code", false, "is_markable_as_paid", "buy".equals(kind), "marked_paid_time", 0, "marked_paid_at", 0,
                "instructions", outlet.get("instructions"), "is_attachment_enabled", false, "is_attachment_required", false, "attachment_instructions", "",
                "delivery_status", "pending", "created_time", now / 1000, "expiration_time", now / 1000 + 86400, "expires_epoch", String.valueOf(now / 1000 + 86400),
                "estimated_delivery_time", now / 1000 + ("Instant".equals(s.categories.get(outlet.get("_kind") + ":" + ((Map<?, ?>) outlet.get("outlet_category")).get("id")).get("payout_duration")) ? 60 : 86400), "is_favorite", false, "favorite_id", r.str("favorite_id", ""),
                "external_transaction_id", r.str("external_transaction_id", ""), "qr_img_url", "", "user_uri", "", "wallet_address", "",
                "sender_address", u.username(), "target_address", fields.getOrDefault("target_address", fields.getOrDefault("account_number", "")), "target_wallet", "", "target_account_currency", "PBTC",
                "source_account_currency", "PBTC", "status_description", "Waiting for payment", "settlements", new ArrayList<>(), "settlement_detail", null,
                "payment_outlet_metadata", map("tx_id", ""), "metadata", map("tx_id", "", "payment_url", "", "payment_validation_url", "", "transaction_code", code));
        o.put("_amount", amount);
        o.put("_fee", fee);
        Map<String, Object> rec = s.add("orders", u, o);
        String wallet = r.str("pay_with_wallet", r.str("source_wallet"));
        if ("sell".equals(kind) && wallet != null) {
            try {
                pay(s, u, rec, wallet);
            } catch (ApiError e) {
                // a payment the wallet can't make leaves no order behind
                synchronized (s) {
                    s.table("orders").remove((String) rec.get("id"));
                }
                throw e;
            }
        }
        if ("buy".equals(kind)) {
            Account target = s.ownAccount(u, r.str("target_account_id", r.str("target_wallet")), "PBTC");
            rec.put("_target", target.id);
            rec.put("target_wallet", target.address);
            rec.put("target_account_currency", target.currency);
        }
        return rec;
    }

    /** The value of a merchant's gift card denomination. */
    static BigDecimal giftCardValue(Store s, String merchant, String item) {
        for (Map<String, Object> m : s.list("giftaway-merchants", null)) {
            if (merchant == null || merchant.equals(m.get("merchant_id"))) {
                for (Object d : (List<?>) m.get("denominations")) {
                    if (item.equals(((Map<?, ?>) d).get("denomination_id"))) {
                        return new BigDecimal((String) ((Map<?, ?>) d).get("value"));
                    }
                }
            }
        }
        throw new ApiError(400, "invalid_item", "No gift card " + item + ".", "item_id");
    }

    /** Pays a sell order from a wallet: the amount plus fee leaves the wallet, and delivery starts. */
    static void pay(Store s, User u, Map<String, Object> o, String wallet) {
        synchronized (s) {
            if (!"awaiting_payment".equals(o.get("status"))) {
                throw new ApiError(400, "order_not_payable", "This order is already " + o.get("status") + ".");
            }
            // An order in a crypto currency (crypto outlet) is paid from that currency's wallet; one in
            // another money (a virtual card top-up in USD) from the wallet chosen, at that money's rate.
            String cur = (String) o.get("currency");
            Account a = s.ownAccount(u, "PHP".equals(cur) || Store.FIAT.contains(cur) ? wallet : cur, "PBTC");
            BigDecimal php = ((BigDecimal) o.get("_amount")).add((BigDecimal) o.get("_fee"));
            php = Store.FIAT.contains(cur) && !a.currency.equals(cur) ? php.multiply(s.rate(cur, false)) : php;
            Map<?, ?> fields = (Map<?, ?>) o.get("fields");
            int people = Routes.parseInt(String.valueOf(fields.get("recipient_count")), 0);
            if ("red_envelope".equals(o.get("payment_outlet")) && (people < 1 || ((BigDecimal) o.get("_amount")).compareTo(BigDecimal.valueOf(people, 2)) < 0)) {
                throw new ApiError(400, "invalid_recipient_count", "An Ang Pao is shared by 1 or more people, with at least PHP 0.01 each.", "recipient_count");
            }
            Map<String, Object> card = "bank_card_topup".equals(o.get("payment_outlet")) ? s.get("bank-cards", String.valueOf(fields.get("bank_card_uuid")), u) : null;
            BigDecimal debit = "PBTC".equals(a.currency) || a.currency.equals(o.get("currency")) ? php : php.divide(s.rate(a.currency, false), Store.scale(a.currency), RoundingMode.UP);
            s.post(a, debit.negate(), BigDecimal.ZERO, "outgoing", map("message", "Payment to " + o.get("payment_outlet_name"),
                    "reference", map("reason_code", "sell_order", "order_id", o.get("id"))));
            o.put("status", "pending");
            o.put("status_description", "Processing");
            o.put("_paid", System.currentTimeMillis());
            o.put("btc_received", o.get("btc_amount"));
            o.put("wallet_address", a.address);
            o.put("source_account_currency", a.currency);
            if ("red_envelope".equals(o.get("payment_outlet"))) {
                String code = s.code();
                Map<String, Object> env = s.add("red-envelopes", u, map("code", code, "transaction_id", o.get("id"), "sender_id", u.id, "sender_name", Routes.display(u),
                        "sender_profile_image_url", null, "message", fields.get("message"), "currency", "PHP", "amount", o.get("currency_amount"),
                        "remaining_amount", o.get("currency_amount"), "recipient_count", people, "remaining_slots", people,
                        "distribution_method", "random".equals(fields.get("distribution_method")) ? "random" : "equal",
                        "short_url", "https://short.example/r/" + code + "/", "banner_image_url", "", "banner_target_url", "", "completed_at", null,
                        "status", "active", "redemptions", new ArrayList<>()));
                o.put("payment_outlet_metadata", map("tx_id", env.get("id")));
                o.put("confirmation_code", env.get("code"));
            }
            if ("eth_wallet_setup".equals(o.get("payment_outlet"))) {
                // the paid set-up gives the user's ETH wallet its outside address
                Account eth = s.account(u, "ETH");
                eth.address = Store.address(eth);
            }
            if (card != null) {
                // the card named by bank_card_uuid gets the amount, in the card's own money
                String cardCurrency = (String) card.get("currency");
                BigDecimal amount = (BigDecimal) o.get("_amount");
                BigDecimal credit = cardCurrency.equals(cur) ? amount : s.convert(amount, cur, "PHP".equals(cardCurrency) ? "PBTC" : cardCurrency);
                card.put("account_balance", Store.money(new BigDecimal((String) card.get("account_balance")).add(credit), cardCurrency));
                card.put("available_balance", Store.money(new BigDecimal((String) card.get("available_balance")).add(credit), cardCurrency));
                s.add("bank-card-transactions", u, map("card_id", card.get("id"), "transaction_id", "T" + o.get("id"), "transaction_type", "top_up",
                        "transaction_amount", Store.money(amount, cur), "transaction_currency", cur, "bill_amount", Store.money(credit, cardCurrency), "bill_currency", cardCurrency,
                        "total_fee_amount", Store.money((BigDecimal) o.get("_fee"), cur), "merchant_name", "Wallet", "description", "Top-up", "card_indicator", "C",
                        "date", Store.now(), "status", "success"));
            }
            s.add("activities", u, map("activity", ((Map<?, ?>) s.outlet((String) o.get("payment_outlet")).get("outlet_category")).get("id")));
        }
    }

    /** Paid sell orders settle once the settle time has passed since payment. */
    static Map<String, Object> settle(Store s, Map<String, Object> o) {
        synchronized (s) {
            Object paid = o.get("_paid");
            if ("sell".equals(o.get("_kind")) && "pending".equals(o.get("status")) && paid != null
                    && System.currentTimeMillis() - (Long) paid >= s.settleMillis) {
                o.put("status", "completed");
                o.put("status_description", "Delivered");
                o.put("delivery_status", "delivered");
                o.put("currency_settled", o.get("currency_net"));
                o.put("btc_released", o.get("btc_amount"));
                if ("".equals(o.get("confirmation_code"))) {
                    o.put("confirmation_code", "RN" + o.get("id"));
                }
                Map<String, Object> settlement = map("id", "S" + o.get("id"), "status", "completed", "amount", o.get("currency_net"), "currency", o.get("currency"),
                        "transaction_reference", "TX" + o.get("id"), "confirmation_code", o.get("confirmation_code"), "failure_reason", null, "settled_at", Store.now(), "delivered_by", o.get("payment_outlet_name"), "notes", "");
                o.put("settlement_detail", settlement);
                o.put("settlements", List.of(settlement));
            }
        }
        return o;
    }

    /** A buy (cash-in) order is paid when the outlet reports the payment (the amount plus the fee): the wallet gets the amount. */
    static void receive(Store s, Map<String, Object> o, String confirmation) {
        synchronized (s) {
            if (!"awaiting_payment".equals(o.get("status"))) {
                throw new ApiError(400, "order_not_payable", "This order is already " + o.get("status") + ".");
            }
            Account a = s.accounts.get((String) o.get("_target"));
            BigDecimal net = (BigDecimal) o.get("_amount");
            BigDecimal credit = "PBTC".equals(a.currency) ? net : s.convert(net, "PBTC", a.currency);
            s.post(a, credit, BigDecimal.ZERO, "incoming", map("message", "Cash in via " + o.get("payment_outlet_name"),
                    "reference", map("reason_code", "buy_order", "order_id", o.get("id"))));
            long now = System.currentTimeMillis();
            o.put("status", "released");
            o.put("status_description", "Completed");
            o.put("confirmation_code", confirmation == null ? "" : confirmation);
            o.put("marked_paid_time", now / 1000);
            o.put("marked_paid_at", now / 1000);
            o.put("currency_settled", Store.money(net, "PHP"));
            s.add("activities", s.users.get(a.userId), map("activity", "cash_in"));
        }
    }

    static Map<String, Object> order(Store s, Req r, String kind) {
        Map<String, Object> o = s.get("orders", r.str("id"), r.me());
        if (kind != null && !kind.equals(o.get("_kind"))) {
            throw new ApiError(404, "not_found", "Not found.");
        }
        return settle(s, o);
    }

    static void orders(Backend b, Store s) {
        b.on("POST", "v1/sellorder|v4/sellorder", r -> {
            Map<String, Object> o = newOrder(s, r, "sell");
            return map("success", true, "order", view(o), "sell_order", view(o));
        });
        b.on("GET", "v1/sellorder/{id}|v4/sellorder/{id}", r -> {
            Map<String, Object> o = order(s, r, "sell");
            return map("success", true, "order", view(o), "sell_order", view(o));
        });
        b.on("POST", "v1/payment", r -> {
            Map<String, Object> o = s.get("orders", require(r, "order_id"), r.me());
            pay(s, r.me(), o, r.str("source_wallet", "PBTC"));
            return map("success", true, "sell_order", view(o), "order", view(o));
        });
        b.on("POST", "v1/buyorder|v4/buyorder", r -> {
            Map<String, Object> o = newOrder(s, r, "buy");
            return map("success", true, "order", view(o), "buy_order", view(o));
        });
        b.on("GET", "v1/buyorder/{id}|v4/buyorder/{id}", r -> {
            Map<String, Object> o = order(s, r, "buy");
            return map("success", true, "order", view(o), "buy_order", view(o));
        });
        b.on("PUT", "v1/buyorder/{id}|v4/buyorder/{id}", r -> {
            Map<String, Object> o = order(s, r, "buy");
            if (r.str("payment_confirmation_code") != null || "paid".equals(r.str("status")) || r.str("marked_as_paid") != null) {
                receive(s, o, r.str("payment_confirmation_code"));
            }
            return map("success", true, "order", view(o), "buy_order", view(o));
        });
        b.on("DELETE", "v1/buyorder/{id}|v4/buyorder/{id}|v1/sellorder/{id}", r -> {
            Map<String, Object> o = order(s, r, null);
            synchronized (s) {
                if (!"awaiting_payment".equals(o.get("status"))) {
                    throw new ApiError(400, "order_not_cancellable", "This order is already " + o.get("status") + ".");
                }
                o.put("status", "canceled");
                o.put("status_description", "Canceled");
            }
            return map("success", true, "order", view(o));
        });
        b.on("GET", "v1/order|v4/order", r -> {
            List<Map<String, Object>> all = s.list("orders", r.me());
            List<Map<String, Object>> sells = new ArrayList<>();
            List<Map<String, Object>> buys = new ArrayList<>();
            List<Map<String, Object>> mixed = new ArrayList<>();
            for (Map<String, Object> o : all) {
                settle(s, o);
                ("sell".equals(o.get("_kind")) ? sells : buys).add(o);
                mixed.add(map("status", o.get("status"), "order_details", o));
            }
            Map<String, Object> out = page(r, "orders", mixed);
            out.put("success", true);
            out.put("sell_orders", views(sells));
            out.put("buy_orders", views(buys));
            return out;
        });
        b.on("POST", "v3/order-attachments", r -> {
            Map<String, Object> o = s.get("orders", require(r, "order"), r.me());
            Map<String, Object> att = s.add("order-attachments", r.me(), map("order", o.get("id"), "file_url", r.str("file_url", r.str("url", ""))));
            return map("order-attachment", view(att));
        });
        b.on("GET", "v3/afp/check/{id}", r -> {
            Map<String, Object> o = order(s, r, null);
            return map("order", view(o), "success", true, "is_refundable", "awaiting_payment".equals(o.get("status")) || "pending".equals(o.get("status")));
        });
        b.on("POST", "v3/afp/refund/{id}", r -> {
            Map<String, Object> o = order(s, r, "sell");
            synchronized (s) {
                if (!"pending".equals(o.get("status"))) {
                    throw new ApiError(400, "not_refundable", "Only orders still being delivered can be refunded.");
                }
                Account a = s.account(r.me(), "PHP".equals(o.get("currency")) ? "PBTC" : (String) o.get("currency"));
                s.post(a, ((BigDecimal) o.get("_amount")).add((BigDecimal) o.get("_fee")), BigDecimal.ZERO, "incoming",
                        map("message", "Refund", "reference", map("reason_code", "sell_order", "order_id", o.get("id"))));
                o.put("status", "refunded");
                o.put("is_refunded", true);
            }
            return empty();
        });
        b.on("POST", "v4/user-activities/validate", r -> {
            BigDecimal amount = Store.amount(r.str("amount", "0"));
            BigDecimal used = Routes.usage(s, r.me(), 1);
            int level = s.verificationLevel(r.me());
            BigDecimal limit = BigDecimal.valueOf(level == 0 ? 10000 : level == 1 ? 50000 : level == 2 ? 100000 : 500000);
            if (used.add(amount).compareTo(limit) > 0) {
                throw new ApiError(400, "limit_exceeded", "This exceeds your daily limit of PHP " + limit + ".", "amount");
            }
            return empty();
        });
        // favourites (saved billers / recipients)
        b.on("GET", "v3/favorite-sell-orders", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            String type = r.str("outlet_type__startswith");
            for (Map<String, Object> f : s.list("favorite-sell-orders", r.me())) {
                if (type == null || String.valueOf(((Map<?, ?>) ((Map<?, ?>) f.get("payment_outlet")).get("outlet_category")).get("id")).startsWith(type)) {
                    list.add(f);
                }
            }
            return page(r, "favorite-sell-orders", list);
        });
        b.on("POST", "v3/favorite-sell-orders", r -> {
            // Saved from a sell order (sell_order_id: its outlet, fields and amount) or given outright (payment_outlet and fields).
            Map<String, Object> order = r.str("sell_order_id") == null ? null : s.get("orders", r.str("sell_order_id"), r.me());
            if (order != null && !"sell".equals(order.get("_kind"))) {
                throw new ApiError(400, "invalid_order", "Only sell orders can be saved as favourites.", "sell_order_id");
            }
            Map<String, Object> outlet = s.outlet(order != null ? (String) order.get("payment_outlet") : require(r, "payment_outlet"));
            Map<?, ?> values = order != null ? (Map<?, ?>) order.get("fields") : r.body;
            List<Map<String, Object>> fields = new ArrayList<>();
            for (Map.Entry<?, ?> e : values.entrySet()) {
                if (!List.of("payment_outlet", "sell_order_id", "label", "amount", "currency", "reminder_period", "reminder_timing").contains(e.getKey())) {
                    fields.add(map("name", e.getKey(), "value", String.valueOf(e.getValue()), "label", e.getKey(), "legend", e.getKey(), "type", "text"));
                }
            }
            Map<String, Object> f = s.add("favorite-sell-orders", r.me(), map("payment_outlet", view(outlet), "label", r.str("label", (String) outlet.get("name")),
                    "amount", order != null ? order.get("currency_net") : r.str("amount", ""), "currency", r.str("currency", "PHP"), "reminder_period", r.str("reminder_period", ""),
                    "reminder_timing", Routes.parseInt(r.str("reminder_timing"), 0), "next_reminder_date", null, "fields", fields, "sell_order_id", r.str("sell_order_id")));
            f.put("createdAt", f.get("created_at"));
            if (order != null) {
                order.put("is_favorite", true);
                order.put("favorite_id", f.get("id"));
            }
            return map("favorite-sell-order", view(f));
        });
        b.on("GET", "v3/favorite-sell-orders/{id}", r -> map("favorite-sell-order", view(s.get("favorite-sell-orders", r.str("id"), r.me()))));
        b.on("PUT", "v3/favorite-sell-orders/{id}", r -> {
            Map<String, Object> f = s.get("favorite-sell-orders", r.str("id"), r.me());
            synchronized (s) {
                for (String k : new String[]{"label", "amount", "reminder_period", "reminder_timing"}) {
                    if (r.str(k) != null) {
                        f.put(k, r.str(k));
                    }
                }
                f.put("updated_at", Store.now());
            }
            return map("favorite-sell-order", view(f));
        });
        b.on("DELETE", "v3/favorite-sell-orders/{id}", r -> {
            Map<String, Object> f = s.get("favorite-sell-orders", r.str("id"), r.me());
            synchronized (s) {
                s.table("favorite-sell-orders").remove(r.str("id"));
                Map<String, Object> order = f.get("sell_order_id") == null ? null : s.table("orders").get((String) f.get("sell_order_id"));
                if (order != null) {
                    order.put("is_favorite", false);
                    order.put("favorite_id", "");
                }
            }
            return empty();
        });
        // remittance (Western Union) cash-in: a control number is checked, then claimed into the peso wallet
        b.on("POST", "v4/western-union/cash-in", r -> {
            String mtcn = require(r, "mtcn");
            if (!mtcn.matches("[0-9]{10}")) {
                throw new ApiError(400, "invalid_mtcn", "The tracking number has 10 digits.", "mtcn");
            }
            for (Map<String, Object> c : s.list("remittances", null)) {
                if (mtcn.equals(c.get("mtcn"))) {
                    throw new ApiError(400, "already_claimed", "This transfer was already looked up.", "mtcn");
                }
            }
            BigDecimal amount = Store.amount(r.str("amount"));
            BigDecimal fee = s.fee(s.outlet("wu_deposit"), amount);
            Map<String, Object> c = s.add("remittances", r.me(), map("mtcn", mtcn, "amount", Store.money(amount, "PHP"),
                    "currency", r.str("currency", "PHP"), "status", "pending_claim", "sender_name", "Remitter " + mtcn.substring(6), "sender_country", "US",
                    "receiver_name", Routes.display(r.me()), "service_fee", Store.money(fee, "PHP"), "amount_to_be_received", Store.money(amount.subtract(fee), "PHP")));
            return map("cash-in", view(c), "id", c.get("id"), "status", c.get("status"));
        });
        b.on("POST", "v4/western-union/cash-in/claim", r -> {
            Map<String, Object> c = s.get("remittances", require(r, "id"), r.me());
            synchronized (s) {
                if (!"pending_claim".equals(c.get("status"))) {
                    throw new ApiError(400, "already_claimed", "This transfer was already claimed.");
                }
                // the claim is a released buy order at the wu_deposit outlet: it credits the peso wallet and shows in the order history
                Req q = new Req();
                q.user = r.me();
                q.body.put("payment_outlet", "wu_deposit");
                q.body.put("currency_amount", c.get("amount"));
                Map<String, Object> o = newOrder(s, q, "buy");
                receive(s, o, (String) c.get("mtcn"));
                o.put("status", "released");
                c.put("order_id", o.get("id"));
                c.put("status", "claimed");
                c.put("transaction_reason", r.str("transaction_reason"));
                for (String k : new String[]{"funds_source", "relationship_to_sender", "employer", "occupation", "employment_position_level"}) {
                    c.put(k, r.str(k));
                }
            }
            return map("cash-in", view(c), "id", c.get("id"), "status", c.get("status"));
        });
    }

    // ---- payment requests and red envelopes ----

    static Map<String, Object> requestView(Store s, Map<String, Object> pr) {
        synchronized (s) {
            if ("pending".equals(pr.get("status")) && java.time.Instant.parse((String) pr.get("expires_at")).toEpochMilli() < System.currentTimeMillis()) {
                pr.put("status", "expired");
            }
        }
        return view(pr);
    }

    static void requests(Backend b, Store s) {
        b.on("GET", "v1/payment-requests", r -> {
            User u = r.me();
            String role = r.str("role", "requester");
            String status = r.str("status");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> pr : s.list("payment-requests", null)) {
                boolean mine = "payer".equals(role) ? u.id.equals(pr.get("_payer")) : u.id.equals(pr.get("_user"));
                requestView(s, pr);
                if (mine && (status == null || status.isEmpty() || status.equals(pr.get("status")))) {
                    list.add(pr);
                }
            }
            return page(r, "payment-requests", list);
        });
        b.on("POST", "v1/payment-requests", r -> {
            User u = r.me();
            BigDecimal amount = Store.amount(r.str("amount"));
            if (amount.signum() <= 0) {
                throw new ApiError(400, "invalid_amount", "Enter an amount above zero.", "amount");
            }
            if (s.verificationLevel(u) < 1) {
                throw new ApiError(403, "verification_required", "Verify your account to request payments.");
            }
            String contact = require(r, "payer_contact_info");
            User payer = s.findUser(contact);
            if (payer == u) {
                throw new ApiError(400, "invalid_payer", "You cannot request money from yourself.", "payer_contact_info");
            }
            Account receiving = s.ownAccount(u, r.str("receiving_account"), "PBTC");
            Map<String, Object> pr = s.add("payment-requests", u, map("_payer", payer == null ? null : payer.id, "incoming_address", receiving.address,
                    "message_scope", r.str("message_scope", "private"), "invoice", null, "message", r.str("message", ""),
                    "requester_first_name", u.firstName, "requester_last_name", u.lastName, "requester_facebook_id", u.facebookId,
                    "amount", Store.money(amount, receiving.currency), "currency", "PBTC".equals(receiving.currency) ? "PHP" : receiving.currency,
                    "status", "pending", "expires_at", Store.iso(System.currentTimeMillis() + 7 * 86400000L),
                    "payer_contact_info", contact, "payer_contact_info_type", contact.contains("@") ? "email" : "phone", "payer_email", payer == null ? "" : payer.email));
            pr.put("invoice", pr.get("id"));
            if (payer != null) {
                s.add("inbox", payer, map("title", "Payment request", "body", Routes.display(u) + " requests " + pr.get("amount") + " " + pr.get("currency") + ".",
                        "link", "coins://payment/request/" + pr.get("id")));
            }
            return map("payment-request", view(pr));
        });
        b.on("GET", "v1/payment-requests/{id}", r -> {
            Map<String, Object> pr = s.get("payment-requests", r.str("id"), null);
            if (!r.me().id.equals(pr.get("_user")) && !r.me().id.equals(pr.get("_payer"))) {
                throw new ApiError(404, "not_found", "Not found.");
            }
            return map("payment-request", requestView(s, pr));
        });
        b.on("DELETE", "v1/payment-requests/{id}", r -> {
            Map<String, Object> pr = s.get("payment-requests", r.str("id"), r.me());
            synchronized (s) {
                if (!"pending".equals(pr.get("status"))) {
                    throw new ApiError(400, "request_closed", "This request is already " + pr.get("status") + ".");
                }
                pr.put("status", "canceled");
                pr.put("updated_at", Store.now());
            }
            return empty();
        });
        b.on("PUT", "v1/payment-requests/{id}/decline|v1/payment-requests/{id}/reject", r -> {
            Map<String, Object> pr = s.get("payment-requests", r.str("id"), null);
            if (!r.me().id.equals(pr.get("_payer"))) {
                throw new ApiError(404, "not_found", "Not found.");
            }
            pr.put("status", "declined");
            return map("payment-request", view(pr));
        });
        b.on("POST", "v1/payment-request-reminders", r -> {
            Map<String, Object> pr = s.get("payment-requests", require(r, "payment_request"), r.me());
            if (!"pending".equals(pr.get("status"))) {
                throw new ApiError(400, "request_closed", "This request is already " + pr.get("status") + ".");
            }
            if (pr.get("_payer") != null) {
                s.add("inbox", s.users.get((String) pr.get("_payer")), map("title", "Reminder", "body", "A payment request of " + pr.get("amount") + " is waiting."));
            }
            return map("payment-request-reminder", view(s.add("payment-request-reminders", r.me(), map("payment_request", pr.get("id")))));
        });
        // red envelopes (Ang Pao): created by paying a sell order at the red_envelope outlet
        b.on("GET", "v3/red-envelopes/{id}|v3/red-envelope-previews/{id}", true, r -> {
            Map<String, Object> env = envelope(s, r.str("id"));
            String key = r.path.contains("previews") ? "red-envelope-preview" : "red-envelope";
            return map(key, view(env));
        });
        b.on("GET", "v3/red-envelopes", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> e : s.list("red-envelopes", r.me())) {
                if (r.str("transaction_id") == null || r.str("transaction_id").equals(e.get("transaction_id"))) {
                    list.add(e);
                }
            }
            return page(r, "red-envelopes", list);
        });
        b.on("POST", "v3/red-envelope-redemptions", r -> {
            User u = r.me();
            Map<String, Object> env = envelope(s, r.str("red_envelope", r.str("code", r.str("id"))));
            Map<String, Object> red;
            synchronized (s) {
                if (u.id.equals(env.get("_user"))) {
                    throw new ApiError(400, "own_envelope", "You cannot open your own red envelope.");
                }
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> done = (List<Map<String, Object>>) env.get("redemptions");
                for (Map<String, Object> d : done) {
                    if (u.id.equals(d.get("redeemer_id"))) {
                        throw new ApiError(400, "already_redeemed", "You already opened this red envelope.");
                    }
                }
                int slots = ((Number) env.get("remaining_slots")).intValue();
                if (slots <= 0) {
                    throw new ApiError(400, "empty", "This red envelope is empty.");
                }
                BigDecimal remaining = new BigDecimal((String) env.get("remaining_amount"));
                BigDecimal share = slots == 1 ? remaining : remaining.divide(BigDecimal.valueOf(slots), 2, RoundingMode.DOWN);
                if ("random".equals(env.get("distribution_method")) && slots > 1) {
                    // a random share of up to twice the even share, leaving at least 0.01 for each one still to open
                    long cents = remaining.movePointRight(2).longValue();
                    long most = Math.min(2 * cents / slots, cents - (slots - 1));
                    share = BigDecimal.valueOf(1 + (long) (s.random.nextDouble() * Math.max(1, most)), 2);
                }
                env.put("remaining_amount", Store.money(remaining.subtract(share), "PHP"));
                env.put("remaining_slots", slots - 1);
                red = s.add("red-envelope-redemptions", u, map("_envelope", env.get("id"), "redeemer_id", u.id, "redeemer_name", Routes.display(u),
                        "redeemer_profile_image_url", null, "redeemed_at", Store.now(), "amount", Store.money(share, "PHP"), "currency", "PHP",
                        "is_winner", false, "sender_name", env.get("sender_name"), "status", "success"));
                done.add(red);
                if (slots - 1 == 0) {
                    // the envelope is done: the largest share wins
                    env.put("status", "completed");
                    env.put("completed_at", Store.now());
                    done.stream().max((x, y) -> new BigDecimal((String) x.get("amount")).compareTo(new BigDecimal((String) y.get("amount")))).get().put("is_winner", true);
                }
                s.post(s.account(u, "PBTC"), share, BigDecimal.ZERO, "incoming", map("message", env.get("message"),
                        "reference", map("reason_code", "red_envelope", "red_envelope_redemption_id", red.get("id"), "sender_name", env.get("sender_name"))));
            }
            return map("red-envelope-redemption", redemptionView(s, red));
        });
        b.on("GET", "v3/red-envelope-redemptions/{id}", r -> map("red-envelope-redemption", redemptionView(s, s.get("red-envelope-redemptions", r.str("id"), r.me()))));
        b.on("GET", "r/{hash}", true, r -> {
            Map<String, Object> env = envelope(s, r.str("hash"));
            return new Raw(200, "text/plain", ("https://wallet.example/red/" + env.get("id")).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** A redemption with its envelope (which lists every redemption so far). */
    static Map<String, Object> redemptionView(Store s, Map<String, Object> red) {
        Map<String, Object> v = view(red);
        v.put("red_envelope", view(envelope(s, (String) red.get("_envelope"))));
        return v;
    }

    static Map<String, Object> envelope(Store s, String idOrCode) {
        if (idOrCode == null) {
            throw new ApiError(400, "required", "Which red envelope?", "red_envelope");
        }
        for (Map<String, Object> e : s.list("red-envelopes", null)) {
            if (idOrCode.equals(e.get("id")) || idOrCode.equalsIgnoreCase(String.valueOf(e.get("code")))) {
                return e;
            }
        }
        throw new ApiError(404, "not_found", "No such red envelope.");
    }

    // ---- verification (KYC) and uploads ----

    static Map<String, Object> submit(Store s, User u, String kind, Map<String, Object> fields) {
        synchronized (s) {
            Map<String, Object> rec = u.kyc.computeIfAbsent(kind, k -> new LinkedHashMap<>());
            rec.putAll(fields);
            rec.putIfAbsent("id", s.nextId());
            rec.put("created_at", Store.now());
            return rec;
        }
    }

    static Map<String, Object> complete(Store s, User u, String kind) {
        synchronized (s) {
            Map<String, Object> rec = u.kyc.get(kind);
            if (rec == null) {
                throw new ApiError(400, "not_submitted", "Submit the details first.", "non_field_errors");
            }
            rec.put("status", "pending");
            rec.put("_submitted", System.currentTimeMillis());
            // reviewed afresh: an earlier rejection's reasons go
            rec.keySet().removeAll(List.of("reject_reason", "reject_reason_description", "reject_comment_content"));
            return rec;
        }
    }

    static Map<String, Object> kycView(Store s, User u, String kind) {
        Map<String, Object> rec = u.kyc.get(kind);
        if (rec == null) {
            return null;
        }
        s.kycStatus(u, kind);
        Map<String, Object> v = view(rec);
        v.put("reject_comment", "");
        v.putIfAbsent("reject_comment_content", "");
        boolean refreshDue = s.refreshDue(u, kind);
        v.put("is_refresh_needed", refreshDue);
        if (refreshDue) {
            // a check due for the refresh is flagged so: the app sends the flag back with its new submission
            v.put("flag", Store.REFRESH_FLAG);
        }
        v.putIfAbsent("reject_reason", "");
        v.putIfAbsent("reject_reason_description", "");
        v.putIfAbsent("status", "draft");
        return v;
    }

    static void kyc(Backend b, Store s) {
        b.on("GET", "v4/basic-user-info", r -> {
            Map<String, Object> v = kycView(s, r.me(), "basic");
            return map("basic-user-info", v == null ? List.of() : List.of(v));
        });
        // Each page of the form saves what it has so far; what the form requires is checked when it completes.
        b.on("POST", "v4/basic-user-info", r -> {
            Map<String, Object> rec = submit(s, r.me(), "basic", r.body);
            r.me().firstName = r.str("first_name", r.me().firstName);
            r.me().lastName = r.str("last_name", r.me().lastName);
            return map("basic-user-info", kycView(s, r.me(), "basic"));
        });
        b.on("POST", "v4/basic-user-info/complete", r -> {
            Map<String, Object> rec = r.me().kyc.get("basic");
            if (rec != null) {
                List<String> required = new ArrayList<>(List.of("first_name", "last_name", "birth_date", "nationality", "current_address_street", "current_address_city"));
                if (!Boolean.TRUE.equals(rec.get("is_current_address_permanent")) && !"true".equals(String.valueOf(rec.get("is_current_address_permanent")))) {
                    required.add("permanent_address_street");
                }
                required.add("fund_source");
                for (String k : required) {
                    Object v = rec.get(k);
                    if (v == null || String.valueOf(v).trim().isEmpty() || v instanceof List && ((List<?>) v).isEmpty()) {
                        throw new ApiError(400, "required", "This field is required.", k);
                    }
                }
            }
            complete(s, r.me(), "basic");
            return map("basic-user-info", kycView(s, r.me(), "basic"));
        });
        b.on("GET", "v4/identity-verifications|v3/identity-verifications", r -> {
            Map<String, Object> v = kycView(s, r.me(), "identity");
            return map("identity-verification", v, "identity-verifications", v == null ? List.of() : List.of(v));
        });
        b.on("POST", "v4/identity-verifications|v3/identity-verifications", r -> {
            Map<String, Object> rec = submit(s, r.me(), "identity", r.body);
            if (r.path.startsWith("v3")) {
                complete(s, r.me(), "identity");
            }
            Map<String, Object> v = kycView(s, r.me(), "identity");
            return map("identity-verification", v, "identity-verifications", List.of(v));
        });
        b.on("POST", "v4/identity-verifications/complete", r -> {
            complete(s, r.me(), "identity");
            Map<String, Object> v = kycView(s, r.me(), "identity");
            return map("identity-verification", v, "identity-verifications", List.of(v));
        });
        for (String kind : new String[]{"selfie", "address", "business"}) {
            String key = kind + "-verifications";
            b.on("GET", "v3/" + key, r -> {
                Map<String, Object> v = kycView(s, r.me(), kind);
                return map(key, v == null ? List.of() : List.of(v), "meta", map("next_page", null));
            });
            b.on("POST", "v3/" + key, r -> {
                submit(s, r.me(), kind, r.body);
                complete(s, r.me(), kind);
                return map(kind + "-verification", kycView(s, r.me(), kind));
            });
        }
        b.on("GET", "v4/verification-status", r -> {
            User u = r.me();
            List<Map<String, Object>> list = new ArrayList<>();
            Long refreshBy = s.refreshDeadline(u);
            for (String kind : new String[]{"basic", "identity", "selfie", "address"}) {
                String st = s.kycStatus(u, kind);
                Map<String, Object> rec = u.kyc.get(kind);
                List<String> due = new ArrayList<>("approved".equals(st) || "pending".equals(st) ? List.of() : List.of(kind));
                boolean refreshDue = s.refreshDue(u, kind);
                if (refreshDue) {
                    due.add("approved".equals(st) ? "kyc_refresh" : "kyc_refresh_failed");
                }
                if ("rejected".equals(st) && "document_expired".equals(rec.get("reject_reason"))) {
                    due.add("document_expired");
                }
                // the flag a submission was sent with (regular_kyc_refresh for the refresh's)
                list.add(map("id", kind, "type", kind, "status", st, "flag", rec == null ? null : rec.get("flag"),
                        "requirements", map("current_deadline_at", refreshBy != null && refreshDue ? Store.iso(refreshBy) : null, "currently_due", due)));
            }
            return map("verification-status", list);
        });
        b.on("GET", "v4/fund-sources", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : s.list("fund-sources", null)) {
                if (r.str("category") == null || r.str("category").equals(f.get("category"))) {
                    list.add(f);
                }
            }
            return page(r, "fund-sources", list);
        });
        b.on("GET", "v3/s3-upload-policy", r -> {
            String key = "uploads/" + r.me().id + "/" + s.hexId() + "-" + r.str("filename", "file");
            // The policy is the Base64 of a JSON object holding only the key, and the signature is
            // a cut-down Base64 token; an Amazon S3 POST policy must also carry an expiration and
            // a conditions list, and S3 checks the signature against it, which nothing here does.
            return map("bucket_url", "https://uploads.wallet.example/bucket", "form_data", map("key", key, "AWSAccessKeyId", "STANDIN",
                    "acl", "private", "success_action_status", "200", "Content-Type", "image/jpeg", "policy", Routes.b64("{\"key\":\"" + key + "\"}"),
                    "signature", Routes.b64(s.jwt(map("key", key))).substring(0, 27), "x-amz-server-side-encryption", "true".equals(r.str("encryption")) ? "AES256" : ""));
        });
        b.on("POST", "bucket", true, r -> {
            String key = require(r, "key");
            synchronized (s) {
                // The form's policy and signature are never checked and the stored size is the raw
                // file field, whereas Amazon S3 refuses a POST whose signature does not match its
                // policy and stores the uploaded bytes.
                s.table("uploads").put(key, map("id", key, "size", r.str("file", "file:0"), "created_at", Store.now()));
            }
            String location = "https://uploads.wallet.example/bucket/" + key;
            // the status the form asks for, as S3 answers it (200 or 201; else 204, no body)
            int status = "201".equals(r.str("success_action_status")) || "200".equals(r.str("success_action_status")) ? Integer.parseInt(r.str("success_action_status")) : 204;
            return new Raw(status, "application/xml", status == 204 ? new byte[0] : ("<PostResponse><Location>" + location + "</Location><Key>" + key + "</Key></PostResponse>").getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- help desk, inbox, missions, alerts, stories, cdn, facebook ----

    static void misc(Backend b, Store s) {
        b.on("POST", "v4/zendesk-support/usertoken", r -> map("user_token", s.jwt(map("name", Routes.display(r.me()), "email", r.me().email, "external_id", r.me().id))));
        b.on("GET", "v4/ticket-fields", true, r -> {
            List<Map<String, Object>> options = views(s.list("ticket-fields", null));
            return map("ticket_fields", map("id", 1, "title", "Topic", "custom_field_options", options));
        });
        b.on("POST", "v4/tickets|v3/tickets", r -> map("ticket", view(s.add("tickets", r.me(), map("subject", r.str("subject", ""), "description", r.str("description", ""), "status", "open")))));
        b.on("GET", "v1/campaigns/inbox", r -> {
            List<Map<String, Object>> msgs = new ArrayList<>();
            for (Map<String, Object> m : s.list("inbox", r.me())) {
                // the home screen shows the first message and marks it read: read ones are not sent again
                if (!Boolean.TRUE.equals(m.get("_deleted")) && !Boolean.TRUE.equals(m.get("_read"))) {
                    Map<String, Object> v = view(m);
                    v.put("message_id", m.get("id"));
                    v.put("message_template", m.get("body"));
                    v.put("android_deep_link", m.getOrDefault("link", ""));
                    v.put("button_text", m.containsKey("link") ? "Open" : "");
                    v.put("is_read", Boolean.TRUE.equals(m.get("_read")));
                    msgs.add(v);
                }
            }
            return map("messages", msgs, "inbox", msgs, "unread_count", msgs.stream().filter(m -> !Boolean.TRUE.equals(m.get("is_read"))).count());
        });
        b.on("POST", "v1/campaigns/inbox/{message_id}/actions", r -> {
            Map<String, Object> m = s.get("inbox", r.str("message_id"), r.me());
            String action = r.str("action", r.str("type", "read"));
            m.put("read".equals(action) || "open".equals(action) ? "_read" : "_deleted", true);
            return empty();
        });
        b.on("GET", "v4/reward-missions/{id}", r -> {
            for (Map<String, Object> m : s.list("reward-missions", null)) {
                if (r.str("id").equals(m.get("code")) || r.str("id").equals(m.get("id"))) {
                    boolean done = false;
                    for (Map<String, Object> a : s.list("activities", r.me())) {
                        done |= m.get("_activity").equals(a.get("activity"));
                    }
                    Map<String, Object> v = view(m);
                    v.put("status", done ? "completed" : "active");
                    return map("reward-mission", v);
                }
            }
            throw new ApiError(404, "not_found", "No mission " + r.str("id") + ".");
        });
        b.on("GET", "v1/crypto-price-alerts/symbols", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String c : s.rates.keySet()) {
                if (Store.FIAT.contains(c)) {
                    continue;
                }
                boolean on = s.table("alerts").containsKey(r.me().id + ":" + c + "-PHP");
                list.add(map("symbol", c + "-PHP", "enabled_alerts", on ? 1 : 0, "disabled_alerts", on ? 0 : 1));
            }
            return map("symbols", list);
        });
        b.on("PUT", "v1/crypto-price-alerts/symbols/{symbolId}/enable|v1/crypto-price-alerts/symbols/{symbolId}/disable", r -> {
            String key = r.me().id + ":" + r.str("symbolId").toUpperCase(Locale.ROOT);
            synchronized (s) {
                if (r.path.endsWith("enable")) {
                    s.table("alerts").put(key, map("id", key));
                } else {
                    s.table("alerts").remove(key);
                }
            }
            return empty();
        });
        b.on("GET", "v3/stories", r -> {
            Map<String, Object> out = page(r, "stories", s.list("stories", null));
            for (Object v : (List<?>) out.get("stories")) {
                Map<String, Object> st = s.get("stories", (String) ((Map<?, ?>) v).get("id"), null);
                ((Map<String, Object>) v).put("liked", likes(st).containsKey(r.me().id));
                ((Map<String, Object>) v).put("commented", s.list("story-comments", r.me()).stream().anyMatch(c -> st.get("id").equals(c.get("story"))));
            }
            return out;
        });
        // likes (one per user) and comments of a story
        b.on("POST", "v3/stories/{id}/likes|v3/stories/{id}/like", r -> {
            Map<String, Object> st = s.get("stories", r.str("id"), null);
            synchronized (s) {
                likes(st).put(r.me().id, map("social_provider", r.me().facebookId.isEmpty() ? "wallet" : "facebook", "social_id",
                        r.me().facebookId.isEmpty() ? r.me().id : r.me().facebookId, "name", Routes.display(r.me())));
                st.put("likes_count", likes(st).size());
            }
            return map("story", view(st));
        });
        b.on("DELETE", "v3/stories/{id}/likes|v3/stories/{id}/like", r -> {
            Map<String, Object> st = s.get("stories", r.str("id"), null);
            synchronized (s) {
                likes(st).remove(r.me().id);
                st.put("likes_count", likes(st).size());
            }
            return empty();
        });
        b.on("GET", "v3/stories/{id}/likes", r -> page(r, "likes", (List) new ArrayList<>(likes(s.get("stories", r.str("id"), null)).values())));
        b.on("POST", "v3/stories/{id}/comments", r -> {
            Map<String, Object> st = s.get("stories", r.str("id"), null);
            Map<String, Object> c = s.add("story-comments", r.me(), map("story", st.get("id"), "text", require(r, "text"), "name", Routes.display(r.me()),
                    "social_provider", r.me().facebookId.isEmpty() ? "wallet" : "facebook", "social_id", r.me().facebookId.isEmpty() ? r.me().id : r.me().facebookId));
            synchronized (s) {
                st.put("comments_count", ((Number) st.get("comments_count")).intValue() + 1);
            }
            return map("comment", view(c));
        });
        b.on("GET", "v3/stories/{id}/comments", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : s.list("story-comments", null)) {
                if (r.str("id").equals(c.get("story"))) {
                    list.add(c);
                }
            }
            return page(r, "comments", list);
        });
        b.on("GET", "v3/promo-codes/{code}", true, r -> {
            for (Map<String, Object> p : s.list("promo-codes", null)) {
                if (r.str("code").equalsIgnoreCase((String) p.get("code")) && r.str("region", "PH").equals(p.get("region"))) {
                    return map("promo-code", view(p));
                }
            }
            for (User referrer : s.users.values()) {
                if (r.str("code").equalsIgnoreCase(referrer.referralCode)) {
                    return map("promo-code", map("code", referrer.referralCode, "category", "referral", "name", "Referred by " + Routes.display(referrer),
                            "description", "Referral code", "currency", "PHP", "amount", "50.00", "region", "PH"));
                }
            }
            // PromoCodeValidator reads {"errors": {field: [message]}} with plain-text messages.
            return new Backend.Raw(404, "application/json; charset=utf-8",
                    "{\"errors\":{\"code\":[\"This promo code is not valid.\"]}}".getBytes(StandardCharsets.UTF_8));
        });
        b.on("GET", "v3/giftaway-merchants", r -> page(r, "giftaway-merchants", s.list("giftaway-merchants", null)));
        b.on("GET", "v3/giftaway-merchants/{id}", r -> {
            for (Map<String, Object> m : s.list("giftaway-merchants", null)) {
                if (r.str("id").equals(m.get("merchant_id")) || r.str("id").equals(m.get("id"))) {
                    return map("giftaway-merchant", view(m));
                }
            }
            throw new ApiError(404, "not_found", "No merchant " + r.str("id") + ".");
        });
        b.on("POST", "v3/pixels", true, r -> map("pixel", view(s.add("pixels", r.user, map("event", r.str("event", ""), "source", r.str("source", ""))))));
        // CDN assets
        b.on("GET", "app-assets/address/ph/cities.json", true, r -> map("cities", views(s.list("cities", null))));
        b.on("GET", "app-assets/game-credits/featuredGames_android.json|app-assets/game-credits/nonFeaturedGames_android.json", true, r -> {
            boolean featured = r.path.contains("/featured");
            List<Map<String, Object>> games = new ArrayList<>();
            for (Map<String, Object> g : s.list("games", null)) {
                if (featured == Boolean.TRUE.equals(g.get("featured"))) {
                    games.add(view(g));
                }
            }
            return map("games", games, "featured_games", games);
        });
        // Facebook graph: the user behind an access token
        b.on("GET", "me|v2.12/me|v3.0/me|v5.0/me|v12.0/me", true, r -> {
            // Any non-empty token is accepted, from the access_token parameter or else the
            // request's own token, while the Facebook Graph API rejects a token it did not issue
            // or that has expired.
            String token = r.str("access_token", r.token == null ? "" : r.token);
            if (token.isEmpty()) {
                throw new ApiError(400, "OAuthException", "An active access token must be used.");
            }
            // The id is derived from the token's hash, so the same token always gives the same
            // user, for example its first four digits reappear in the name and its first six in
            // the email.
            String id = new java.math.BigInteger(1, Store.sha(token)).toString().substring(0, 15);
            // The email comes back on every call, while the Graph API's /me returns only id and
            // name unless a fields parameter asks for email and the user granted that permission;
            // a fields parameter is ignored here.
            return map("id", id, "name", "Facebook User " + id.substring(0, 4), "email", "fb" + id.substring(0, 6) + "@facebook.example");
        });
        b.on("GET", "v3/promotions", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Map<String, Object> p : s.list("promotions", null)) {
                if (r.str("region", "PH").equals(p.get("region")) && java.time.Instant.parse((String) p.get("start_time")).toEpochMilli() <= now
                        && java.time.Instant.parse((String) p.get("end_time")).toEpochMilli() >= now) {
                    Map<String, Object> v = view(p);
                    v.put("image_url", "https://cdn.assets.example/app-assets/promotions/" + p.get("code") + "-" + r.str("image_width", "770") + ".png");
                    list.add(v);
                }
            }
            list.sort((x, y) -> ((Number) x.get("rank")).intValue() - ((Number) y.get("rank")).intValue());
            return page(r, "promotions", list);
        });
        b.on("GET", "v3/atm-locations", r -> page(r, "atm-locations", s.list("atm-locations", null)));
        b.on("POST", "v3/push-tokens", r -> {
            String token = require(r, "token");
            synchronized (s) {
                s.table("push-tokens").values().removeIf(p -> token.equals(p.get("token")));
            }
            return map("push-token", view(s.add("push-tokens", r.me(), map("token", token, "platform", r.str("platform", "android")))));
        });
        // virtual (bank) cards: made by paying the first top-up from a wallet
        b.on("POST", "v3/bank-cards", r -> {
            User u = r.me();
            for (Map<String, Object> c : s.list("bank-cards", u)) {
                if (!"closed".equals(c.get("status"))) {
                    throw new ApiError(400, "card_exists", "You already have a virtual card.");
                }
            }
            Map<String, Object> option = s.list("bank-card-options", null).get(0);
            BigDecimal amount = Store.amount(r.str("initial_top_up_amount", (String) option.get("initial_top_up_amount")));
            BigDecimal fee = new BigDecimal((String) option.get("initial_top_up_fee"));
            if (amount.compareTo(new BigDecimal((String) option.get("initial_top_up_amount"))) < 0) {
                throw new ApiError(400, "amount_too_low", "The first top-up is at least " + option.get("initial_top_up_amount") + ".", "initial_top_up_amount");
            }
            Map<String, Object> card;
            synchronized (s) {
                Account a = s.ownAccount(u, r.str("pay_with_wallet"), "PBTC");
                BigDecimal debit = "PBTC".equals(a.currency) ? amount.add(fee) : amount.add(fee).divide(s.rate(a.currency, false), Store.scale(a.currency), RoundingMode.UP);
                s.post(a, debit.negate(), BigDecimal.ZERO, "outgoing", map("message", "Virtual card top-up", "reference", map("reason_code", "bank_card")));
                String digits = new java.math.BigInteger(1, Store.sha(u.id + s.nextId())).toString();
                java.time.LocalDate expiry = java.time.LocalDate.now().plusYears(3);
                card = s.add("bank-cards", u, map("currency", r.str("currency", "PHP"), "pan", "5" + digits.substring(0, 15), "_cvv", digits.substring(15, 18),
                        "name_on_card", Routes.display(u).toUpperCase(Locale.ROOT), "expiry_date", String.format("%02d/%02d", expiry.getMonthValue(), expiry.getYear() % 100),
                        "program_name", option.get("name"), "account_balance", Store.money(amount, "PHP"), "available_balance", Store.money(amount, "PHP"),
                        "status", "active", "creation_status", "success", "top_up_payment_outlet", "bank_card_topup",
                        "initial_top_up_amount", Store.money(amount, "PHP"), "initial_top_up_fee", Store.money(fee, "PHP")));
                s.add("bank-card-transactions", u, map("card_id", card.get("id"), "transaction_id", "T" + card.get("id"), "transaction_type", "top_up",
                        "transaction_amount", Store.money(amount, "PHP"), "transaction_currency", "PHP", "bill_amount", Store.money(amount, "PHP"), "bill_currency", "PHP",
                        "total_fee_amount", Store.money(fee, "PHP"), "merchant_name", "Wallet", "description", "Initial top-up", "card_indicator", "C",
                        "date", Store.now(), "status", "success"));
            }
            return map("bank-card", view(card));
        });
        b.on("POST", "v3/bank-cards/{id}/lock|v3/bank-cards/{id}/unlock", r -> {
            Map<String, Object> card = s.get("bank-cards", r.str("id"), r.me());
            card.put("status", r.path.endsWith("unlock") ? "active" : "locked");
            card.put("updated_at", Store.now());
            return map("bank-card", view(card));
        });
        b.on("GET", "v3/bank-cards/{id}/view-virtual-card", r -> {
            Map<String, Object> card = s.get("bank-cards", r.str("id"), r.me());
            return map("virtual-card", map("name_on_card", card.get("name_on_card"), "pan", card.get("pan"), "expiry_date", card.get("expiry_date"),
                    "cvv", card.get("_cvv"), "status", card.get("status")));
        });
        // MaiCoin (Taiwan) deposit orders: buy BTC at the BTC-TWD ask, paid by bank transfer in TWD
        b.on("GET", "v3/maicoin/deposit-orders", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.list("deposit-orders", r.me())) {
                if (r.str("status") == null || r.str("status").equals(o.get("status"))) {
                    list.add(o);
                }
            }
            return page(r, "deposit-orders", list);
        });
        b.on("POST", "v3/maicoin/deposit-orders", r -> {
            if (!"BTC".equals(r.str("currency", "BTC"))) {
                throw new ApiError(400, "unsupported_currency", "Only BTC can be bought here.", "currency");
            }
            BigDecimal btc = Store.amount(r.str("amount"));
            if (btc.signum() <= 0) {
                throw new ApiError(400, "invalid_amount", "Enter an amount above zero.", "amount");
            }
            BigDecimal rate = s.rate("BTC", true).divide(s.rate("TWD", false), 2, RoundingMode.UP);
            Map<String, Object> o = s.add("deposit-orders", r.me(), map("status", "pending", "currency", "BTC", "amount", Store.money(btc, "BTC"),
                    "rate", Store.money(rate, "TWD"), "total", Store.money(btc.multiply(rate), "TWD"), "total_currency", "TWD",
                    "bank_account", map("bank_code", "812", "account_name", "MaiCoin Deposit", "account_number", "8120" + String.format("%08d", Long.parseLong(s.nextId())))));
            return map("deposit-order", view(o));
        });
        // test hooks: codes sent, outlet payment of a cash-in order, maintenance switch
        b.on("GET", "__backend/codes", true, r -> new LinkedHashMap<>(s.codes));
        b.on("POST", "__backend/orders/{id}/pay", true, r -> {
            Map<String, Object> o = s.get("orders", r.str("id"), null);
            receive(s, o, r.str("confirmation_code", "OTC" + o.get("id")));
            return map("order", view(o));
        });
        b.on("POST", "__backend/deposit-orders/{id}/pay", true, r -> {
            Map<String, Object> o = s.get("deposit-orders", r.str("id"), null);
            synchronized (s) {
                if (!"pending".equals(o.get("status"))) {
                    throw new ApiError(400, "order_not_payable", "This order is already " + o.get("status") + ".");
                }
                s.post(s.account(s.users.get((String) o.get("_user")), "BTC"), new BigDecimal((String) o.get("amount")), BigDecimal.ZERO, "incoming",
                        map("message", "MaiCoin deposit", "reference", map("reason_code", "deposit_order", "order_id", o.get("id"))));
                o.put("status", "completed");
            }
            return map("deposit-order", view(o));
        });
        b.on("POST", "__backend/maintenance", true, r -> {
            s.maintenance = Boolean.parseBoolean(r.str("on", "true"));
            return map("maintenance", s.maintenance);
        });
    }

    // ---- tellers: people who exchange cash for wallet funds at their offer's terms ----

    /** An exchange as both sides read it: amounts plus the teller's offer details. */
    static Map<String, Object> exchangeView(Store s, Map<String, Object> ex, boolean expandTeller) {
        Map<String, Object> offer = s.get("teller-offers", (String) ex.get("teller_offer"), null);
        User teller = s.users.get((String) offer.get("_user"));
        Map<String, Object> v = view(ex);
        v.put("teller_name", Routes.display(teller));
        v.put("customer_name", Routes.display(s.users.get((String) ex.get("_user"))));
        for (String k : new String[]{"description", "latitude", "longitude", "response_time_in_seconds"}) {
            v.put(k, offer.get(k));
        }
        v.put("teller_rating", offer.get("rating"));
        v.put("teller_feedback_count", offer.get("feedback_count"));
        if (expandTeller) {
            v.put("teller", map("id", teller.id, "name", Routes.display(teller), "phone_number", teller.phone, "facebook_id", teller.facebookId));
        }
        return v;
    }

    static void teller(Backend b, Store s) {
        // without a status filter: the caller's own offers (a teller's); with one: everyone's offers in that status
        b.on("GET", "v3/teller-offers", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.list("teller-offers", null)) {
                if (r.str("status") == null ? r.me().id.equals(o.get("_user")) : r.str("status").equals(o.get("status"))) {
                    list.add(o);
                }
            }
            return page(r, "teller-offers", list);
        });
        b.on("GET", "v3/teller-offers/{id}", r -> map("teller-offer", view(s.get("teller-offers", r.str("id"), null))));
        for (String method : new String[]{"POST", "PUT"}) {
            b.on(method, "v3/teller-offers/{id}", r -> {
                Map<String, Object> o = s.get("teller-offers", r.str("id"), r.me());
                synchronized (s) {
                    for (String k : new String[]{"cash_currency", "digital_currency", "minimum_amount", "maximum_amount", "fee_amount", "fee_percentage", "description", "status"}) {
                        if (r.str(k) != null) {
                            o.put(k, r.str(k));
                        }
                    }
                    for (String k : new String[]{"latitude", "longitude"}) {
                        if (r.str(k) != null) {
                            o.put(k, Double.parseDouble(r.str(k)));
                        }
                    }
                    if (new BigDecimal((String) o.get("minimum_amount")).compareTo(new BigDecimal((String) o.get("maximum_amount"))) > 0) {
                        throw new ApiError(400, "invalid_range", "The minimum is above the maximum.", "minimum_amount");
                    }
                    o.put("last_active_at", Store.now());
                    o.put("updated_at", Store.now());
                }
                return map("teller-offer", view(o));
            });
        }
        b.on("GET", "v1/teller-exchanges", r -> {
            boolean asTeller = "teller".equals(r.str("role"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> ex : s.list("teller-exchanges", null)) {
                String owner = asTeller ? (String) s.get("teller-offers", (String) ex.get("teller_offer"), null).get("_user") : (String) ex.get("_user");
                if (r.me().id.equals(owner) && (r.str("status") == null || r.str("status").equals(ex.get("status")))) {
                    list.add(exchangeView(s, ex, r.str("expand", "").contains("teller")));
                }
            }
            return page(r, "teller-exchanges", list);
        });
        b.on("POST", "v1/teller-exchanges", r -> {
            Map<String, Object> offer = s.get("teller-offers", require(r, "teller_offer"), null);
            if (!"active".equals(offer.get("status")) || r.me().id.equals(offer.get("_user"))) {
                throw new ApiError(400, "offer_unavailable", "This teller is not taking exchanges now.", "teller_offer");
            }
            BigDecimal base = Store.amount(r.str("base_amount"));
            if (base.compareTo(new BigDecimal((String) offer.get("minimum_amount"))) < 0 || base.compareTo(new BigDecimal((String) offer.get("maximum_amount"))) > 0) {
                throw new ApiError(400, "amount_out_of_range", "Amount must be between " + offer.get("minimum_amount") + " and " + offer.get("maximum_amount") + ".", "base_amount");
            }
            // the offer's terms, not the client's copy of them, price the exchange
            BigDecimal fee = new BigDecimal((String) offer.get("fee_amount"));
            BigDecimal pct = new BigDecimal((String) offer.get("fee_percentage"));
            BigDecimal pctAmount = base.multiply(pct).setScale(2, RoundingMode.HALF_UP); // fee_percentage is a fraction (TellerOffer)
            BigDecimal rate = new BigDecimal((String) offer.get("rate"));
            // the customer hands over the amount plus the fees in cash and is credited the amount at the rate
            // ids as the exchange API gives them (the order screen shows their first seven characters)
            Map<String, Object> ex = s.add("teller-exchanges", r.me(), map("id", s.hexId(), "teller_offer", offer.get("id"), "status", "customer_initiated",
                    "base_amount", Store.money(base, "PHP"), "fee_amount", Store.money(fee, "PHP"), "fee_percentage", pct.toPlainString(),
                    "computed_fee_percentage_amount", Store.money(pctAmount, "PHP"), "rate", rate.toPlainString(),
                    "cash_amount", Store.money(base.add(fee).add(pctAmount), "PHP"), "digital_amount", Store.money(base.divide(rate, 2, RoundingMode.HALF_UP), "PHP"),
                    "cash_currency", offer.get("cash_currency"), "digital_currency", offer.get("digital_currency"), "verification_code", s.code(),
                    "expires_at", Store.iso(System.currentTimeMillis() + 3600000L), "timezone", "Asia/Manila", "payment_id", "", "released_at", null,
                    "customer_feedback", null, "teller_feedback", ""));
            synchronized (s) {
                offer.put("pending_exchange_count", ((Number) offer.get("pending_exchange_count")).intValue() + 1);
            }
            return map("teller-exchange", exchangeView(s, ex, false));
        });
        b.on("PUT", "v1/teller-exchanges/{id}", r -> {
            Map<String, Object> ex = s.get("teller-exchanges", r.str("id"), null);
            Map<String, Object> offer = s.get("teller-offers", (String) ex.get("teller_offer"), null);
            boolean asTeller = r.me().id.equals(offer.get("_user"));
            if (!asTeller && !r.me().id.equals(ex.get("_user"))) {
                throw new ApiError(404, "not_found", "Not found.");
            }
            String to = require(r, "status");
            synchronized (s) {
                String from = (String) ex.get("status");
                // the app's statuses: the teller approves or declines a new order, then releases or cancels it; the customer cancels
                boolean ok = asTeller ? ("customer_initiated".equals(from) && List.of("teller_approved", "teller_declined").contains(to))
                        || ("teller_approved".equals(from) && List.of("released", "teller_canceled").contains(to))
                        : List.of("customer_initiated", "teller_approved").contains(from) && "customer_canceled".equals(to);
                if (!ok) {
                    throw new ApiError(400, "invalid_status", "The exchange cannot go from " + from + " to " + to + ".", "status");
                }
                if ("released".equals(to)) {
                    if (!String.valueOf(ex.get("verification_code")).equals(r.str("verification_code"))) {
                        throw new ApiError(400, "invalid_verification_code", "Ask the customer for the code on their screen.", "verification_code");
                    }
                    // cash-in: the teller's wallet pays the customer; cash-out: the customer's wallet pays the teller
                    User customer = s.users.get((String) ex.get("_user"));
                    User teller = s.users.get((String) offer.get("_user"));
                    boolean cashIn = Boolean.TRUE.equals(offer.get("is_cash_in"));
                    BigDecimal digital = new BigDecimal((String) ex.get("digital_amount"));
                    String currency = (String) ex.get("digital_currency");
                    Map<String, Object> ref = map("reason_code", "teller_exchange", "teller_exchange_id", ex.get("id"));
                    s.post(s.ownAccount(cashIn ? teller : customer, currency, "PBTC"), digital.negate(), BigDecimal.ZERO, "outgoing", map("reference", ref));
                    s.post(s.ownAccount(cashIn ? customer : teller, currency, "PBTC"), digital, BigDecimal.ZERO, "incoming", map("reference", ref));
                    ex.put("released_at", Store.now());
                    ex.put("payment_id", s.nextId());
                }
                if (!"teller_approved".equals(to)) {
                    offer.put("pending_exchange_count", Math.max(0, ((Number) offer.get("pending_exchange_count")).intValue() - 1));
                }
                ex.put("status", to);
                ex.put("updated_at", Store.now());
            }
            return map("teller-exchange", exchangeView(s, ex, false));
        });
        b.on("POST", "v3/teller-exchange-feedbacks", r -> {
            Map<String, Object> ex = s.get("teller-exchanges", require(r, "exchange"), null);
            Map<String, Object> offer = s.get("teller-offers", (String) ex.get("teller_offer"), null);
            boolean byCustomer = r.me().id.equals(ex.get("_user"));
            if (!byCustomer && !r.me().id.equals(offer.get("_user"))) {
                throw new ApiError(404, "not_found", "Not found.");
            }
            if (!"released".equals(ex.get("status"))) {
                throw new ApiError(400, "not_released", "Feedback is given after the exchange is done.");
            }
            double rating = Double.parseDouble(require(r, "rating"));
            Map<String, Object> fb;
            synchronized (s) {
                ex.put(byCustomer ? "customer_feedback" : "teller_feedback", r.str("comment", ""));
                if (byCustomer) {
                    int n = ((Number) offer.get("feedback_count")).intValue();
                    offer.put("rating", Math.round((((Number) offer.get("rating")).doubleValue() * n + rating) / (n + 1) * 100) / 100.0);
                    offer.put("feedback_count", n + 1);
                }
                fb = s.add("teller-exchange-feedbacks", r.me(), map("exchange", ex.get("id"), "rating", rating, "comment", r.str("comment", "")));
            }
            return map("teller-exchange-feedback", view(fb));
        });
    }

    /** Plain per-user records with create, list, read, update and delete (bank cards, teller offers...). */
    static void generic(Backend b, Store s) {
        for (String name : new String[]{"bank-cards", "bank-card-transactions", "bank-card-options", "business-profiles"}) {
            String single = name.substring(0, name.length() - 1);
            String base = "v1/" + name + "|v3/" + name;
            b.on("GET", base, r -> {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> rec : s.list(name, r.me())) {
                    boolean keep = true;
                    for (Map.Entry<String, String> q : r.query.entrySet()) {
                        if (rec.containsKey(q.getKey()) && !String.valueOf(rec.get(q.getKey())).equals(q.getValue())) {
                            keep = false;
                        }
                    }
                    if (keep) {
                        list.add(rec);
                    }
                }
                return page(r, name, list);
            });
            b.on("POST", base, r -> {
                Map<String, Object> fields = new LinkedHashMap<>(r.body);
                fields.putIfAbsent("status", "active");
                return map(single, view(s.add(name, r.me(), fields)));
            });
            b.on("GET", "v1/" + name + "/{id}|v3/" + name + "/{id}", r -> map(single, view(s.get(name, r.str("id"), r.me()))));
            b.on("PUT", "v1/" + name + "/{id}|v3/" + name + "/{id}", r -> {
                Map<String, Object> rec = s.get(name, r.str("id"), r.me());
                synchronized (s) {
                    rec.putAll(r.body);
                    rec.put("updated_at", Store.now());
                }
                return map(single, view(rec));
            });
            b.on("DELETE", "v1/" + name + "/{id}|v3/" + name + "/{id}", r -> {
                s.get(name, r.str("id"), r.me());
                synchronized (s) {
                    s.table(name).remove(r.str("id"));
                }
                return empty();
            });
        }
    }

    /** A story's likes by user id (kept in the story under "_likes"). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> likes(Map<String, Object> story) {
        return (Map<String, Object>) story.computeIfAbsent("_likes", k -> new LinkedHashMap<String, Object>());
    }

    /** Any image the app asks the CDN for: a small PNG whose colour comes from the path. */
    static byte[] png(String path) {
        try {
            int rgb = path.hashCode() & 0xffffff;
            int size = 8;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[1024];
            int n = d.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private ServiceRoutes() {
    }
}
