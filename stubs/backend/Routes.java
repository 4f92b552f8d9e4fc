// Endpoints of the stand-in backend (see Backend) for accounts and wallets: sign-up, log-in and
// 2FA, profile and settings, app config and status, currencies, markets and quotes, wallets,
// history, transfers, conversions and QR (EMV) codes. ServiceRoutes has orders, outlets, KYC and
// the rest.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Req;
import backend.Store.Account;
import backend.Store.Grant;
import backend.Store.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Seed.map;

final class Routes {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    /** Each price-chart range (ChartIntervals, sent as resolution): the span its history covers and the step of its points. */
    private static final Map<String, long[]> CHART_RANGES = Map.of("1h", new long[]{HOUR, HOUR / 12}, "1d", new long[]{DAY, HOUR},
            "1w", new long[]{7 * DAY, 6 * HOUR}, "1m", new long[]{30 * DAY, DAY}, "3m", new long[]{91 * DAY, DAY},
            "6m", new long[]{182 * DAY, 2 * DAY}, "1y", new long[]{364 * DAY, 7 * DAY});

    static void register(Backend b) {
        Store s = b.store;
        auth(b, s);
        profile(b, s);
        config(b, s);
        wallets(b, s);
        ServiceRoutes.register(b);
    }

    // ---- helpers shared with ServiceRoutes ----

    /** A record without the store's private keys (those starting with "_"). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> view(Map<String, Object> rec) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                Object v = e.getValue();
                out.put(e.getKey(), v instanceof Map ? view((Map<String, Object>) v) : v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof Map
                        ? views((List<Map<String, Object>>) v) : v);
            }
        }
        return out;
    }

    static List<Map<String, Object>> views(List<Map<String, Object>> recs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : recs) {
            out.add(view(r));
        }
        return out;
    }

    /** One page of a list under key, with page/per_page (or offset/limit) from the query and a meta block. */
    static Map<String, Object> page(Req r, String key, List<Map<String, Object>> all) {
        int total = all.size();
        int perPage = Math.max(1, Math.min(1000, parseInt(r.query.get(r.query.containsKey("limit") ? "limit" : "per_page"), 20)));
        int offset = r.query.containsKey("offset") ? parseInt(r.query.get("offset"), 0) : (Math.max(1, parseInt(r.query.get("page"), 1)) - 1) * perPage;
        List<Map<String, Object>> slice = all.subList(Math.min(offset, total), Math.min(offset + perPage, total));
        boolean more = offset + perPage < total;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(key, views(slice));
        out.put("meta", map("page", offset / perPage + 1, "per_page", perPage, "total", total, "total_count", total,
                "next_page", more ? offset / perPage + 2 : null, "pagination", map("offset", offset, "limit", perPage, "total", total)));
        return out;
    }

    static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String require(Req r, String name) {
        String v = r.str(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, "required", "This field is required.", name);
        }
        return v.trim();
    }

    static Map<String, Object> accountView(Account a) {
        return map("id", a.id, "name", a.name, "currency", a.currency, "balance", Store.money(a.balance, a.currency),
                "pending_balance", Store.money(a.pending, a.currency), "can_receive", true, "can_use", true,
                "default_address", a.address, "total_received", Store.money(a.received, a.currency), "is_internalcoin", false);
    }

    static Object empty() {
        return new Backend.Raw(204, "application/json", new byte[0]);
    }

    static String display(User u) {
        String name = (u.firstName + " " + u.lastName).trim();
        return name.isEmpty() ? u.username() : name;
    }

    // ---- sign-up, log-in, 2FA ----

    static void auth(Backend b, Store s) {
        b.on("POST", "v6/jwt/login|v5/jwt/login", true, r -> {
            String username = require(r, "username");
            User u = s.findUser(username);
            if (u == null || !u.password.equals(r.str("password"))) {
                throw new ApiError(400, "invalid_credentials", "Incorrect username or password.", "password");
            }
            synchronized (s) {
                if (s.signups.containsKey(username.toLowerCase(Locale.ROOT))) {
                    boolean mail = username.contains("@");
                    throw new ApiError(400, mail ? "unverified_email" : "unverified_phone", "Verify your " + (mail ? "e-mail address" : "mobile number") + " first.", "non_field_errors");
                }
            }
            Grant g = new Grant();
            g.userId = u.id;
            g.username = username;
            g.tfaType = u.tfaType;
            String grant = s.jwt(map("user_id", u.id, "tfa_type", u.tfaType, "tfa_types", Store.tfaTypes(u), "type", "grant"));
            synchronized (s) {
                s.grants.put(grant, g);
            }
            return map("token", grant);
        });
        b.on("POST", "v5/tfa/access-code", true, r -> {
            Grant g = grant(s, r);
            g.tfaType = r.str("tfa_type", g.tfaType);
            if (!Store.tfaTypes(s.users.get(g.userId)).contains(g.tfaType)) {
                throw new ApiError(400, "invalid_tfa_type", "This account has no " + ("sms".equals(g.tfaType) ? "mobile number" : g.tfaType) + " to send a code to.", "tfa_type");
            }
            g.code = s.code();
            synchronized (s) {
                s.codes.put(g.username, g.code);
            }
            System.out.println("backend: " + g.tfaType + " code for " + g.username + " is " + g.code);
            return empty();
        });
        b.on("POST", "v5/jwt/verify|v5/jwt/tfa", true, r -> {
            Grant g = grant(s, r);
            String code = r.str("access_code", r.str("code", r.str("verification_code")));
            if (g.code == null || !g.code.equals(code)) {
                throw new ApiError(400, "invalid_access_code", "The verification code is incorrect.", "access_code");
            }
            synchronized (s) {
                s.grants.remove(r.token);
            }
            return map("token", s.issueToken(s.users.get(g.userId)));
        });
        b.on("POST", "v5/jwt/logout", true, r -> {
            synchronized (s) {
                s.tokens.remove(r.token);
            }
            return empty();
        });
        b.on("POST", "v6/signup|v5/signup", true, r -> {
            String username = require(r, "username");
            String password = require(r, "password");
            User pending = s.findUser(username);
            synchronized (s) {
                // "Resend code" posts the sign-up again: a sign-up still waiting for its code gets a new one.
                if (pending != null && s.signups.containsKey(username.toLowerCase(Locale.ROOT)) && pending.password.equals(password)) {
                    signupCode(s, username, pending);
                    return map("user_id", pending.id, "username", pending.username());
                }
            }
            if (pending != null) {
                throw new ApiError(400, username.contains("@") ? "email_exists" : "phone_exists", "An account with this username already exists.", "username");
            }
            if (password.length() < 6) {
                throw new ApiError(400, "password_too_short", "The password must have at least 6 characters.", "password");
            }
            User u = s.createUser(username, password, r.str("region", "PH"));
            if (r.str("referral_code") != null) {
                for (User referrer : s.users.values()) {
                    if (r.str("referral_code").equalsIgnoreCase(referrer.referralCode)) {
                        s.add("referrals", referrer, map("referred", u.id));
                        s.add("activities", referrer, map("activity", "referral"));
                    }
                }
            }
            signupCode(s, username, u);
            return map("user_id", u.id, "username", u.username());
        });
        b.on("POST", "v5/signup/verification-code", true, r -> {
            String username = require(r, "username");
            User u = s.findUser(username);
            if (u == null) {
                throw new ApiError(404, "not_found", "No sign-up for this username.", "username");
            }
            signupCode(s, username, u);
            return empty();
        });
        b.on("POST", "v5/signup/verify", true, r -> {
            String username = require(r, "username");
            Grant g;
            synchronized (s) {
                g = s.signups.get(username.toLowerCase(Locale.ROOT));
            }
            if (g == null || !g.code.equals(r.str("verification_code"))) {
                throw new ApiError(400, "invalid_verification_code", "The verification code is incorrect.", "verification_code");
            }
            synchronized (s) {
                s.signups.remove(username.toLowerCase(Locale.ROOT));
            }
            return map("token", s.issueToken(s.users.get(g.userId)), "user_id", g.userId);
        });
        b.on("POST", "v5/social/connections", r -> {
            String token = r.str("oauth_access_token", r.str("access_token", ""));
            if (token.isEmpty()) {
                throw new ApiError(400, "required", "Connect your account first.", "oauth_access_token");
            }
            r.me().facebookId = token.isEmpty() ? "" : new java.math.BigInteger(1, Store.sha(token)).toString().substring(0, 15);
            return map("provider", r.str("provider", "facebook"), "social_id", r.me().facebookId);
        });
        b.on("POST", "user/api/sendconfirmation", r -> {
            String code = s.code();
            synchronized (s) {
                s.codes.put(r.me().email, code);
            }
            return map("success", true);
        });
        // settings: phone / e-mail change with a code sent to the new address
        b.on("POST", "v5/settings/phone|v5/settings/email", r -> {
            boolean phone = r.path.endsWith("phone");
            String value = require(r, phone ? "phone" : "email");
            if (phone && !Store.normalizePhone(value).matches("\\+?[1-9][0-9]{7,14}")) {
                throw new ApiError(400, "invalid_phone", "Enter a valid mobile number.", "phone");
            }
            User other = s.findUser(value);
            if (other != null && other != r.me()) {
                throw new ApiError(400, "already_used", "This " + (phone ? "number" : "e-mail") + " is already in use.", phone ? "phone" : "email");
            }
            String code = s.code();
            synchronized (s) {
                if (phone) {
                    r.me().pendingPhone = Store.normalizePhone(value);
                } else {
                    r.me().pendingEmail = value.toLowerCase(Locale.ROOT);
                }
                s.codes.put(phone ? r.me().pendingPhone : r.me().pendingEmail, code);
            }
            return empty();
        });
        b.on("POST", "v5/settings/phone/verify|v5/settings/email/verify", r -> {
            boolean phone = r.path.contains("phone");
            User u = r.me();
            String pending = phone ? u.pendingPhone : u.pendingEmail;
            String code;
            synchronized (s) {
                code = s.codes.get(pending);
            }
            if (pending.isEmpty() || code == null || !code.equals(r.str("verification_code"))) {
                throw new ApiError(400, "invalid_verification_code", "The verification code is incorrect.", "verification_code");
            }
            // The change is scheduled: it takes effect after settleMillis unless the user stops it first.
            synchronized (s) {
                s.codes.remove(pending);
                for (Map<String, Object> q : s.list("update-requests", u)) {
                    if (q.get("type").equals(phone ? "phone" : "email") && "pending".equals(q.get("status"))) {
                        q.put("status", "canceled");
                    }
                }
                s.add("update-requests", u, map("type", phone ? "phone" : "email", "value", pending, "status", "pending",
                        "scheduled_at", Store.iso(System.currentTimeMillis() + s.settleMillis)));
            }
            applyDue(s, u);
            return empty();
        });
        b.on("GET", "v5/settings/{type}/update-requests", r -> {
            applyDue(s, r.me());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> q : s.list("update-requests", r.me())) {
                if (q.get("type").equals(r.str("type"))) {
                    list.add(q);
                }
            }
            return page(r, "update-requests", list);
        });
        b.on("DELETE", "v5/settings/{type}/update-requests/{request_id}", true, r -> {
            Map<String, Object> q = s.get("update-requests", r.str("request_id"), null);
            synchronized (s) {
                if (!"pending".equals(q.get("status")) || !q.get("type").equals(r.str("type"))) {
                    throw new ApiError(400, "request_closed", "This change request is already " + q.get("status") + ".");
                }
                q.put("status", "canceled");
                q.put("updated_at", Store.now());
                User u = s.users.get((String) q.get("_user"));
                if ("phone".equals(q.get("type"))) {
                    u.pendingPhone = "";
                } else {
                    u.pendingEmail = "";
                }
            }
            return empty();
        });
    }

    /** Applies a user's scheduled e-mail/phone changes whose time has come. */
    static void applyDue(Store s, User u) {
        synchronized (s) {
            for (Map<String, Object> q : s.list("update-requests", u)) {
                if ("pending".equals(q.get("status")) && java.time.Instant.parse((String) q.get("scheduled_at")).toEpochMilli() <= System.currentTimeMillis()) {
                    if ("phone".equals(q.get("type"))) {
                        u.phone = (String) q.get("value");
                        u.pendingPhone = "";
                    } else {
                        u.email = (String) q.get("value");
                        u.pendingEmail = "";
                    }
                    q.put("status", "completed");
                    q.put("updated_at", Store.now());
                }
            }
        }
    }

    static void signupCode(Store s, String username, User u) {
        Grant g = new Grant();
        g.userId = u.id;
        g.username = username;
        g.code = s.code();
        synchronized (s) {
            s.signups.put(username.toLowerCase(Locale.ROOT), g);
            s.codes.put(username, g.code);
        }
        System.out.println("backend: sign-up code for " + username + " is " + g.code);
    }

    /**
     * The two-step code of an order or transfer that the app marks with x-coins-tfa-enable: asked without
     * one, it is refused with tfa_required, and a code is sent as for log-in and kept under a contract id;
     * sent again with that id (x-coins-tfa-id) and the code (x-coins-tfa-data), it goes on only with the
     * code that was sent. Each contract takes one try.
     */
    static void tfa(Store s, Req r) {
        if (!"true".equals(r.headers.get("x-coins-tfa-enable"))) {
            return;
        }
        User u = r.me();
        String contract = r.headers.get("x-coins-tfa-id");
        if (contract != null) {
            Grant g;
            synchronized (s) {
                g = s.tfaContracts.remove(contract);
            }
            if (g == null || !g.userId.equals(u.id) || !g.code.equals(r.headers.get("x-coins-tfa-data"))) {
                throw new ApiError(400, "invalid_tfa_data", "The verification code is incorrect.");
            }
            return;
        }
        Grant g = new Grant();
        g.userId = u.id;
        g.username = u.username();
        g.tfaType = u.tfaType;
        g.code = s.code();
        contract = s.hexId();
        synchronized (s) {
            s.tfaContracts.put(contract, g);
            s.codes.put(g.username, g.code);
        }
        System.out.println("backend: " + g.tfaType + " code for " + g.username + " is " + g.code);
        ApiError challenge = new ApiError(403, "tfa_required", "Enter the code we sent to " + ("sms".equals(g.tfaType) ? u.phone : u.email) + ".");
        challenge.extras.put("contract_id", contract);
        challenge.extras.put("tfa_type", g.tfaType);
        throw challenge;
    }

    static Grant grant(Store s, Req r) {
        Grant g;
        synchronized (s) {
            g = r.token == null ? null : s.grants.get(r.token);
        }
        if (g == null && r.user != null) {
            g = new Grant();
            g.userId = r.user.id;
            g.username = r.user.username();
            g.tfaType = r.user.tfaType;
            synchronized (s) {
                s.grants.put(r.token, g);
            }
        }
        if (g == null) {
            throw new ApiError(401, "unauthorized", "The log-in has expired. Log in again.");
        }
        return g;
    }

    // ---- profile ----

    static Map<String, Object> userView(Store s, User u) {
        applyDue(s, u);
        int level = s.verificationLevel(u);
        String verifiedAs = level >= 2 ? "individual" : "unverified";
        List<Map<String, Object>> notices = new ArrayList<>();
        if (level < 1) {
            notices.add(map("id", "kyc_reminder", "is_required", false, "deadline_at", Store.iso(u.createdAt + 30L * 86400000L)));
        }
        // the regular KYC refresh: failed once a submission for it was rejected, overdue once its deadline has passed
        Long refreshBy = s.refreshDeadline(u);
        if (refreshBy != null) {
            boolean failed = Store.REFRESHED.stream().anyMatch(k -> "rejected".equals(s.kycStatus(u, k)) && s.refreshDue(u, k));
            notices.add(map("id", failed ? "regular_kyc_refresh_failed" : refreshBy < System.currentTimeMillis() ? "regular_kyc_refresh_overdue" : "regular_kyc_refresh",
                    "is_required", true, "deadline_at", Store.iso(refreshBy)));
        }
        return map("id", u.id, "user_id", u.id, "email", u.email, "phone", u.phone, "first_name", u.firstName, "last_name", u.lastName,
                "facebook_id", u.facebookId, "facebook_name", u.facebookId.isEmpty() ? "" : display(u), "business_name", "",
                "verified_as", verifiedAs, "verified_at", level >= 2 ? Store.iso(u.createdAt) : null, "verification_level", level,
                "birth_date", basic(u, "birth_date"), "nationality", basic(u, "nationality"), "created_at", Store.iso(u.createdAt),
                "is_identity_verified", "approved".equals(s.kycStatus(u, "identity")), "is_identity_pending", "pending".equals(s.kycStatus(u, "identity")),
                "is_selfie_verified", "approved".equals(s.kycStatus(u, "selfie")), "is_selfie_pending", "pending".equals(s.kycStatus(u, "selfie")),
                "is_selfie_rejected", "rejected".equals(s.kycStatus(u, "selfie")),
                "is_address_verified", "approved".equals(s.kycStatus(u, "address")), "is_address_pending", "pending".equals(s.kycStatus(u, "address")),
                "is_business_verified", "approved".equals(s.kycStatus(u, "business")),
                "is_basic_user_info_submitted", !"not_submitted".equals(s.kycStatus(u, "basic")),
                "is_wallet_public", u.walletPublic, "did_accept_crypto_waiver", u.cryptoWaiver,
                "is_teller", s.table("teller-offers").values().stream().anyMatch(o -> u.id.equals(o.get("_user"))), "is_staff", false,
                "can_send_funds", true, "region", u.region, "notices", notices, "permissions", new ArrayList<>(u.permissions),
                "is_mobile_only", u.email.isEmpty(), "tf_authentication_type", u.tfaType);
    }

    static String basic(User u, String key) {
        Map<String, Object> rec = u.kyc.get("basic");
        Object v = rec == null ? null : rec.get(key);
        return v == null ? null : String.valueOf(v);
    }

    static void profile(Backend b, Store s) {
        b.on("GET", "v3/profile", r -> {
            User u = r.me();
            Map<String, Object> p = userView(s, u);
            p.put("pending_email", u.pendingEmail);
            p.put("current_location", u.region);
            p.put("created_in_region", u.region);
            p.put("region", map("name", "Philippines", "country_code", "PH", "country_calling_code", "63", "currency", "PHP",
                    "language_code", "en", "enable_activity_monitor", true, "enable_bills_payment", true, "enable_buy_bitcoin", true,
                    "enable_buy_load", true, "enable_price_history", true, "enable_sell_bicoin", true, "enable_sendmoney", true,
                    "payment_request_verification_level_requirement", 1, "blog_url", "https://wallet.example/blog/",
                    "facebook_page", "", "google_url", "", "linkedin_url", "", "tumblr_url", "", "twitter_url", ""));
            if (r.str("expand", "").contains("volume")) {
                p.put("volume", map("currency", "PHP", "amount", Store.money(usage(s, u, 30), "PHP")));
            }
            return map("success", true, "profile", p);
        });
        b.on("GET", "v3/users", r -> map("users", List.of(userView(s, r.me()))));
        b.on("GET", "v3/users/{id}", r -> {
            if (!r.str("id").equals(r.me().id)) {
                throw new ApiError(404, "not_found", "Not found.");
            }
            return map("user", userView(s, r.me()));
        });
        b.on("PUT", "v3/users/{id}|v3/users/{id}/", r -> {
            User u = r.me();
            if (!r.str("id").equals(u.id)) {
                throw new ApiError(403, "forbidden", "You can only change your own profile.");
            }
            if (r.str("is_wallet_public") != null) {
                u.walletPublic = Boolean.parseBoolean(r.str("is_wallet_public").toLowerCase(Locale.ROOT)) || "1".equals(r.str("is_wallet_public"));
            }
            if (r.str("did_accept_crypto_waiver") != null) {
                u.cryptoWaiver = Boolean.parseBoolean(r.str("did_accept_crypto_waiver"));
            }
            u.firstName = r.str("first_name", u.firstName);
            u.lastName = r.str("last_name", u.lastName);
            return map("user", userView(s, u));
        });
        b.on("GET", "v3/referral-codes", r -> {
            User u = r.me();
            return map("referral-codes", List.of(map("id", u.referralCode, "referral_count", s.list("referrals", u).size())));
        });
        b.on("POST", "v3/referral-codes", r -> map("referral-code", map("id", r.me().referralCode, "referral_count", s.list("referrals", r.me()).size())));
        b.on("GET", "v3/user-activity-limits", r -> {
            User u = r.me();
            int level = s.verificationLevel(u);
            BigDecimal daily = BigDecimal.valueOf(level == 0 ? 10000 : level == 1 ? 50000 : level == 2 ? 100000 : 500000);
            List<Map<String, Object>> limits = new ArrayList<>();
            limits.add(map("activity", "cash_out", "name", "Cash out", "is_active", true, "is_custom", false, "currency", "PHP",
                    "period", "daily", "limit_amount", Store.money(daily, "PHP"), "usage_amount", Store.money(usage(s, u, 1), "PHP")));
            limits.add(map("activity", "cash_out", "name", "Cash out", "is_active", true, "is_custom", false, "currency", "PHP",
                    "period", "monthly", "limit_amount", Store.money(daily.multiply(BigDecimal.valueOf(10)), "PHP"), "usage_amount", Store.money(usage(s, u, 30), "PHP")));
            return map("user-activity-limits", limits, "meta", map("next_page", null));
        });
    }

    /** PHP value sent out of a user's wallets over the last days. */
    static BigDecimal usage(Store s, User u, int days) {
        long since = System.currentTimeMillis() - days * 86400000L;
        BigDecimal sum = BigDecimal.ZERO;
        synchronized (s) {
            for (Map<String, Object> e : s.ledger) {
                Account a = s.accounts.get(e.get("account"));
                if (a != null && a.userId.equals(u.id) && "outgoing".equals(e.get("entry_type"))
                        && java.time.Instant.parse((String) e.get("created_at")).toEpochMilli() >= since) {
                    sum = sum.add(new BigDecimal((String) e.get("amount")).abs().multiply(s.rate(a.currency, false)));
                }
            }
        }
        return sum;
    }

    // ---- config, status, currencies, markets ----

    static void config(Backend b, Store s) {
        b.on("GET", "v1/mobile-app/android", true, r -> {
            Map<String, Object> promos = new LinkedHashMap<>();
            for (Map<String, Object> p : s.list("promo-codes", null)) {
                promos.put((String) p.get("code"), map("amount", p.get("amount"), "key_word", p.get("code"), "text", p.get("description"),
                        "info", p.get("name"), "region", p.get("region")));
            }
            Map<String, Object> out = map("version-code", s.versionCode, "minimum-version-code", s.minimumVersionCode, "promos", promos,
                    "wallets", map("emv", map("wallet_id", "wallet.example", "payment_system_ids", List.of("ph.ppmi.p2m", "com.p2pqrpay"))));
            if (s.maintenance) {
                out.put("notice", map("id", 1, "title", "Maintenance", "message", "Some services are under maintenance."));
            }
            return out;
        });
        b.on("GET", "api/v2/summary.json", true, r -> map("page", map("id", "wallet", "name", "Wallet"),
                "components", List.of(map("id", "wmwhfynmkxtt", "name", "Wallet app", "status", s.maintenance ? "under_maintenance" : "operational",
                        "description", s.maintenance ? "Scheduled maintenance" : "")),
                "status", map("indicator", s.maintenance ? "maintenance" : "none", "description", s.maintenance ? "Under maintenance" : "All Systems Operational")));
        b.on("GET", "v3/crypto-currencies", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(map("id", "PBTC", "code", "PHP", "symbol", "₱", "decimal_places", 2, "name", "Philippine Peso"));
            synchronized (s) {
                for (String c : s.rates.keySet()) {
                    if (!Store.FIAT.contains(c)) {
                        list.add(map("id", c, "code", c, "symbol", c, "decimal_places", Store.scale(c), "name", c));
                    }
                }
            }
            return map("crypto-currencies", list);
        });
        b.on("GET", "v1/markets", true, r -> {
            List<Map<String, Object>> markets = new ArrayList<>();
            synchronized (s) {
                for (Map.Entry<String, BigDecimal[]> e : s.rates.entrySet()) {
                    markets.add(market(e.getKey(), "PHP", e.getValue()[0], e.getValue()[1]));
                }
                for (String fiat : Store.FIAT) {
                    BigDecimal[] fx = s.rates.get(fiat);
                    for (Map.Entry<String, BigDecimal[]> e : s.rates.entrySet()) {
                        if (!Store.FIAT.contains(e.getKey())) {
                            markets.add(market(e.getKey(), fiat, e.getValue()[0].divide(fx[1], 2, RoundingMode.DOWN), e.getValue()[1].divide(fx[0], 2, RoundingMode.UP)));
                        }
                    }
                }
            }
            return map("markets", markets, "meta", map("next_page", null, "total", markets.size()));
        });
        b.on("GET", "v2/market-quotes/{pair}", true, r -> {
            String[] pair = r.str("pair").toUpperCase(Locale.ROOT).split("-");
            BigDecimal[] rate = s.rates.get(pair[0]);
            BigDecimal[] fx = pair.length > 1 && Store.FIAT.contains(pair[1]) ? s.rates.get(pair[1]) : null;
            if (rate != null && fx != null) {
                rate = new BigDecimal[]{rate[0].divide(fx[1], 2, RoundingMode.DOWN), rate[1].divide(fx[0], 2, RoundingMode.UP)};
            }
            if (rate == null) {
                throw new ApiError(404, "not_found", "No market " + r.str("pair") + ".");
            }
            String res = r.str("resolution", "1d");
            long[] spanStep = CHART_RANGES.get(res);
            if (spanStep == null) {
                throw new ApiError(400, "invalid_resolution", "No price history for the range " + res + ".", "resolution");
            }
            long step = spanStep[1];
            List<Map<String, Object>> quotes = new ArrayList<>();
            long now = System.currentTimeMillis();
            BigDecimal mid = rate[0].add(rate[1]).divide(BigDecimal.valueOf(2), 8, RoundingMode.HALF_UP);
            for (long i = spanStep[0] / step; i >= 0; i--) {
                // a deterministic wave of the time around today's mid price, rising over the year
                double days = i * step / (double) DAY;
                BigDecimal factor = BigDecimal.valueOf(1 + 0.03 * Math.sin(days / 3.0) + 0.003 * Math.sin(days * 12) - 0.0003 * days);
                quotes.add(map("created_at", Store.iso(now - i * step), "timestamp", Store.iso(now - i * step), "time", (now - i * step) / 1000,
                        "avg", Store.money(mid.multiply(factor), "PHP"), "price", Store.money(mid.multiply(factor), "PHP"),
                        "bid", Store.money(rate[0].multiply(factor), "PHP"), "ask", Store.money(rate[1].multiply(factor), "PHP")));
            }
            return map("market-quotes", quotes, "quotes", quotes, "symbol", r.str("pair"), "resolution", res);
        });
        b.on("GET", "v1/buyquote|v1/sellquote", true, r -> {
            boolean buy = r.path.contains("buy");
            String product = r.str("currency", "BTC").equals("PHP") ? "BTC" : r.str("currency", "BTC");
            BigDecimal rate = s.rate(product, buy);
            BigDecimal btc = r.str("btc_amount") != null ? Store.amount(r.str("btc_amount")) : null;
            BigDecimal php = btc != null ? btc.multiply(rate) : Store.amount(r.str("currency_amount", "0"));
            if (btc == null) {
                btc = php.divide(rate, 8, RoundingMode.DOWN);
            }
            // per outlet: what paying this amount there costs (payin outlets for buying, payout outlets for selling)
            Map<String, Object> outlets = new LinkedHashMap<>();
            synchronized (s) {
                for (Map<String, Object> o : s.outlets.values()) {
                    if ((buy ? "payin" : "payout").equals(o.get("_kind"))) {
                        Map<?, ?> lim = (Map<?, ?>) ((List<?>) o.get("amount_limits")).get(0);
                        BigDecimal fee = s.fee(o, php);
                        outlets.put((String) o.get("id"), map("outlet_id", o.get("id"), "name", o.get("name"), "available",
                                php.compareTo(new BigDecimal((String) lim.get("minimum"))) >= 0 && php.compareTo(new BigDecimal((String) lim.get("maximum"))) <= 0,
                                "collections_outlet", "payin".equals(o.get("_kind")) && "otc".equals(((Map<?, ?>) o.get("outlet_category")).get("id")),
                                "coins_fee", Store.money(fee, "PHP"), "fee", "0.00", "subtotal", Store.money(php, "PHP"), "total", Store.money(buy ? php.add(fee) : php.subtract(fee), "PHP"),
                                "outlet_type_id", ((Map<?, ?>) o.get("outlet_category")).get("id"), "outlet_type_name", ((Map<?, ?>) o.get("outlet_category")).get("name")));
                    }
                }
            }
            return map("success", true, "quote", map("rate", Store.money(rate, "PHP"), "btc_amount", Store.money(btc, "BTC"),
                    "currency_amount", Store.money(php, "PHP"), "currency", "PHP", "expires_in_seconds", 60, "created_at", Store.now(), "outlets", outlets));
        });
        b.on("GET", "v3/asides", true, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            // categories: one or more category codes, comma-separated; an aside in any of them is listed
            List<String> cats = List.of(r.str("categories", "").split(","));
            for (Map<String, Object> a : s.list("asides", null)) {
                boolean in = cats.contains("");
                for (Object c : (List<?>) a.get("categories")) {
                    in |= cats.contains(((Map<?, ?>) c).get("code"));
                }
                if (in) {
                    out.add(a);
                }
            }
            return page(r, "asides", out);
        });
    }

    static Map<String, Object> market(String product, String currency, BigDecimal bid, BigDecimal ask) {
        return map("symbol", product + "-" + currency, "product", product, "currency", currency,
                "bid", Store.money(bid, currency), "ask", Store.money(ask, currency), "updated_at", Store.now());
    }

    // ---- wallets, history, transfers, conversions ----

    static void wallets(Backend b, Store s) {
        b.on("GET", "v4/crypto-accounts|v3/crypto-accounts|v1/crypto-accounts", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            String only = r.str("currency");
            synchronized (s) {
                for (Account a : s.accounts.values()) {
                    if (a.userId.equals(r.me().id) && (only == null || only.equalsIgnoreCase(a.currency))) {
                        list.add(accountView(a));
                    }
                }
            }
            return map("crypto-accounts", list, "meta", map("next_page", null, "total", list.size()));
        });
        b.on("GET", "v3/crypto-accounts/{currency}", r -> {
            Account a = s.ownAccount(r.me(), r.str("currency").toUpperCase(Locale.ROOT), null);
            return map("crypto-accounts", List.of(accountView(a)), "crypto-account", accountView(a));
        });
        b.on("POST", "v4/crypto-accounts|v3/crypto-accounts", r -> map("crypto-account", accountView(s.account(r.me(), require(r, "currency")))));
        b.on("GET", "v1/crypto-accounts/actions/init", r -> initAccount(s, r));
        b.on("POST", "v1/crypto-accounts/actions/init", r -> initAccount(s, r));
        b.on("PUT", "v4/crypto-accounts/{id}/external-wallet|v3/crypto-accounts/{id}/external-wallet", r -> {
            Account a = s.ownAccount(r.me(), r.str("id"), null);
            if (a.address.isEmpty()) {
                throw new ApiError(400, "crypto_account_does_not_have_external_eth_address", "Set up your " + a.currency + " wallet to receive from outside.");
            }
            return Seed.map("crypto-account", accountView(a));
        });
        b.on("GET", "v3/crypto-payments|v1/crypto-payments", r -> {
            User u = r.me();
            String currency = r.str("currency");
            String account = r.str("account");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (s) {
                for (int i = s.ledger.size() - 1; i >= 0; i--) {
                    Map<String, Object> e = s.ledger.get(i);
                    Account a = s.accounts.get(e.get("account"));
                    if (a.userId.equals(u.id) && (currency == null || List.of(currency.toUpperCase(Locale.ROOT).split(",")).contains(a.currency.toUpperCase(Locale.ROOT))) && (account == null || account.equals(a.id))) {
                        list.add(e);
                    }
                }
            }
            return page(r, "crypto-payments", list);
        });
        b.on("GET", "v3/crypto-payments/{id}|v1/crypto-payments/{id}", r -> {
            synchronized (s) {
                for (Map<String, Object> e : s.ledger) {
                    if (e.get("id").equals(r.str("id")) && s.accounts.get(e.get("account")).userId.equals(r.me().id)) {
                        return map("crypto-payment", view(e));
                    }
                }
            }
            throw new ApiError(404, "not_found", "Not found.");
        });
        b.on("GET", "v3/crypto-payments/fees/{currency}", r -> {
            String c = r.str("currency").toUpperCase(Locale.ROOT);
            BigDecimal base = "BTC".equals(c) ? new BigDecimal("0.00002") : "ETH".equals(c) ? new BigDecimal("0.0004") : new BigDecimal("0.01");
            Map<String, Object> byPriority = map(
                    "low", map("name", "low", "fee", Store.money(base, c), "processing_time_estimate", "2 hours", "min_amount", Store.money(base.multiply(BigDecimal.TEN), c)),
                    "normal", map("name", "normal", "fee", Store.money(base.multiply(BigDecimal.valueOf(2)), c), "processing_time_estimate", "30 minutes", "min_amount", Store.money(base.multiply(BigDecimal.TEN), c)),
                    "high", map("name", "high", "fee", Store.money(base.multiply(BigDecimal.valueOf(4)), c), "processing_time_estimate", "10 minutes", "min_amount", Store.money(base.multiply(BigDecimal.TEN), c)));
            Map<String, Object> fee = map("currency", c, "default_priority", "normal", "expires_in_seconds", 300, "updated_at", Store.now(), "fee_by_priority", byPriority);
            return map("crypto-payment-fee", fee, "fees", List.of(fee));
        });
        b.on("GET", "v3/crypto-routes", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (s) {
                for (Account a : s.accounts.values()) {
                    if (a.userId.equals(r.me().id) && !"PBTC".equals(a.currency)) {
                        list.add(map("id", a.id, "account", a.id, "currency", a.currency, "stock_address", a.address, "monitored_address", a.address));
                    }
                }
            }
            return map("crypto-routes", list);
        });
        b.on("POST", "v4/transfers|v3/transfers", r -> map("transfer", view(transfer(s, r))));
        // the older exchange API (the coins library's Transfer) gives a refused field its messages as plain strings
        b.on("POST", "v1/transfers", r -> {
            try {
                return map("transfer", view(transfer(s, r)));
            } catch (ApiError e) {
                Object errors = e.field == null ? List.of(e.getMessage()) : map(e.field, List.of(e.getMessage()));
                return new Backend.Raw(e.status, "application/json", Backend.GSON.toJson(map("errors", errors)).getBytes(StandardCharsets.UTF_8));
            }
        });
        b.on("GET", "v4/transfers/{id}|v1/transfers/{id}", r -> map("transfer", view(s.get("transfers", r.str("id"), r.me()))));
        b.on("GET", "v4/transfers|v1/transfers", r -> page(r, "transfers", s.list("transfers", r.me())));
        b.on("POST", "v4/crypto-exchanges|v1/crypto-exchanges|v3/crypto-exchanges", r -> {
            User u = r.me();
            Account src = s.ownAccount(u, require(r, "source_account"), null);
            Account dst = s.ownAccount(u, require(r, "target_account"), null);
            BigDecimal srcAmount;
            BigDecimal dstAmount;
            if (r.str("source_amount") != null) {
                srcAmount = Store.amount(r.str("source_amount"));
                dstAmount = s.convert(srcAmount, src.currency, dst.currency);
            } else {
                dstAmount = Store.amount(require(r, "target_amount"));
                srcAmount = dstAmount.multiply(s.rate(dst.currency, true)).divide(s.rate(src.currency, false), Store.scale(src.currency), RoundingMode.UP);
            }
            if (srcAmount.signum() <= 0) {
                throw new ApiError(400, "invalid_amount", "Enter an amount above zero.", "source_amount");
            }
            String id = s.nextId();
            Map<String, Object> ex = map("id", id, "source_account", src.id, "target_account", dst.id, "source_amount", Store.money(srcAmount, src.currency),
                    "target_amount", Store.money(dstAmount, dst.currency), "source_currency", src.currency, "target_currency", dst.currency,
                    "rate", srcAmount.signum() == 0 ? "0" : dstAmount.divide(srcAmount, 8, RoundingMode.HALF_UP).toPlainString(),
                    "quote_symbol", ("PBTC".equals(dst.currency) ? src.currency : dst.currency) + "-PHP", "status", "success", "created_at", Store.now());
            synchronized (s) {
                s.post(src, srcAmount.negate(), BigDecimal.ZERO, "outgoing", map("exchange", ex, "reference", map("reason_code", "crypto_exchange")));
                s.post(dst, dstAmount, BigDecimal.ZERO, "incoming", map("exchange", ex, "reference", map("reason_code", "crypto_exchange")));
            }
            return map("crypto-exchange", ex, "success", true);
        });
        b.on("GET", "v3/recent-recipients", r -> {
            Map<String, Map<String, Object>> seen = new LinkedHashMap<>();
            for (Map<String, Object> t : s.list("transfers", r.me())) {
                String address = (String) t.get("original_target_address");
                if (!seen.containsKey(address)) {
                    seen.put(address, map("address", address, "address_type", t.get("original_target_address_type"), "name", t.get("original_target_name"), "facebook_id", ""));
                }
            }
            return map("recent-recipients", new ArrayList<>(seen.values()));
        });
        b.on("POST", "v4/wallets/emv-generate", r -> {
            User u = r.me();
            Account a = r.str("address") == null ? s.account(u, "PBTC") : s.resolveTarget(r.str("address"), "PBTC");
            if (a == null || !a.userId.equals(u.id)) {
                throw new ApiError(400, "invalid_address", "This is not one of your wallet addresses.", "address");
            }
            String amount = r.str("amount", "");
            String emv = emv(a, amount, display(u));
            return map("emv_string", emv, "user_account_number", a.address);
        });
        b.on("POST", "v4/wallets/emv-decode", r -> {
            Map<String, String> tags = parseEmv(require(r, "emv_string"));
            Account a = s.resolveTarget(tags.get("26"), "PBTC");
            if (a == null) {
                throw new ApiError(400, "invalid_qr", "This QR code is not a wallet code.", "emv_string");
            }
            User owner = s.users.get(a.userId);
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("target_address", a.address);
            if (tags.containsKey("54")) {
                fields.put("amount", tags.get("54"));
            }
            return map("payment_outlet", "wallet", "wallet", recipient(s, owner, a), "outlet_field_values", fields, "additional_field_values", new ArrayList<>());
        });
        b.on("GET", "v3/wallets/{jwt}", r -> {
            Account a = s.resolveTarget(r.str("jwt"), "PBTC");
            if (a == null && !r.str("jwt").contains("@") && !r.str("jwt").matches("[+0-9 ]{7,15}")) {
                // not an e-mail, phone or wallet here: an outside (blockchain) address
                return map("wallet", map("address", r.str("jwt"), "is_internal", false));
            }
            if (a == null) {
                throw new ApiError(404, "not_found", "No wallet with this address.");
            }
            return map("payment_outlet", "wallet", "wallet", recipient(s, s.users.get(a.userId), a), "outlet_field_values", map("target_address", a.address),
                    "additional_field_values", new ArrayList<>());
        });
    }

    /** Gets or makes the user's account in a currency, with its deposit route (stock and monitored address). */
    static Map<String, Object> initAccount(Store s, Req r) {
        Account a = s.account(r.me(), require(r, "currency"));
        return map("crypto-account", accountView(a), "crypto-accounts", List.of(accountView(a)), "success", true,
                "crypto-route", map("id", a.id, "account", a.id, "currency", a.currency, "stock_address", a.address, "monitored_address", a.address));
    }

    static Map<String, Object> recipient(Store s, User owner, Account a) {
        boolean verified = s.verificationLevel(owner) >= 2;
        return map("address", a.address, "is_internal", true, "profile_image_url", null, "verified_at", verified ? Store.iso(owner.createdAt) : null,
                "verified_name", owner.walletPublic || verified ? display(owner) : null, "verified_as", verified ? "individual" : "unverified");
    }

    /** Sends money from one of the user's accounts to another wallet (by address, e-mail or phone) or outside. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> transfer(Store s, Req r) {
        User u = r.me();
        String target = require(r, "target_address");
        Account src = s.ownAccount(u, r.str("account", r.str("source_account")), r.str("currency", "PBTC"));
        BigDecimal amount = Store.amount(r.str("amount"));
        if (amount.signum() <= 0) {
            throw new ApiError(400, "invalid_amount", "Enter an amount above zero.", "amount");
        }
        Account dst = s.resolveTarget(target, src.currency);
        if (dst == src) {
            throw new ApiError(400, "invalid_target", "You cannot send to your own wallet.", "target_address");
        }
        if (dst == null && "PBTC".equals(src.currency)) {
            throw new ApiError(400, "invalid_target", "No wallet has this address, e-mail or number.", "target_address");
        }
        if (dst == null) {
            Store.checkAddress(src.currency, target);
        }
        BigDecimal fee = dst != null ? BigDecimal.ZERO : new BigDecimal(r.str("fee_amount", "BTC".equals(src.currency) ? "0.00004" : "0.0008"));
        Object refObj = r.body.get("reference");
        Map<String, Object> ref = refObj instanceof Map ? new LinkedHashMap<>((Map<String, Object>) refObj) : new LinkedHashMap<>();
        ref.putIfAbsent("privacy", r.str("message_scope", "private"));
        ref.put("transfer_message", r.str("message", ""));
        String requestId = r.str("payment_request_id", (String) ref.get("payment_request_id"));
        Map<String, Object> fields = map("account", src.id, "amount", Store.money(amount, src.currency), "currency", src.currency,
                "fee_amount", Store.money(fee, src.currency), "gas_limit", 0, "message", r.str("message", ""), "message_scope", r.str("message_scope", "private"),
                "original_target_address", target, "original_target_address_type", target.contains("@") ? "email" : target.matches("[+0-9 ]{7,}") && target.length() < 16 ? "phone" : "address",
                "original_target_name", dst != null ? display(s.users.get(dst.userId)) : "", "original_sender_address", u.username(),
                "target_address", dst != null ? dst.address : target, "payment", dst != null ? "internal" : "blockchain",
                "priority", r.str("priority", "normal"), "status", dst != null ? "success" : "pending", "reference", ref);
        tfa(s, r);
        Map<String, Object> t;
        synchronized (s) {
            Map<String, Object> pr = null;
            if (requestId != null && !requestId.isEmpty()) {
                pr = s.get("payment-requests", requestId, null);
                if (!"pending".equals(pr.get("status"))) {
                    throw new ApiError(400, "request_closed", "This payment request is no longer open.");
                }
                ref.put("reason_code", "invoice_payment");
                ref.put("payment_request_id", requestId);
            }
            if (pr == null && dst != null) {
                // a transfer that pays an open request: to its address, of its amount, from the payer it names
                for (Map<String, Object> q : s.table("payment-requests").values()) {
                    ServiceRoutes.requestView(s, q);
                    if (pr == null && "pending".equals(q.get("status")) && dst.address.equals(q.get("incoming_address"))
                            && amount.compareTo(new BigDecimal((String) q.get("amount"))) == 0
                            && (u.id.equals(q.get("_payer")) || q.get("_payer") == null && s.findUser((String) q.get("payer_contact_info")) == u)) {
                        pr = q;
                        requestId = (String) q.get("id");
                        ref.put("reason_code", "invoice_payment");
                        ref.put("payment_request_id", requestId);
                    }
                }
            }
            t = s.add("transfers", u, fields);
            try {
                s.post(src, amount.negate(), fee, "outgoing", map("target_address", fields.get("target_address"), "message", fields.get("message"),
                        "message_scope", fields.get("message_scope"), "is_internal", dst != null, "transfer", view(t), "reference", ref));
            } catch (ApiError refused) {
                // a send that the balance refuses leaves no transfer behind
                s.table("transfers").remove(t.get("id"));
                throw refused;
            }
            if (dst != null) {
                User to = s.users.get(dst.userId);
                Map<String, Object> incoming = map("sender_name", display(u), "reason_code", ref.getOrDefault("reason_code", "transfer"), "payment_request_id", requestId);
                if (pr != null) {
                    // the request's own fields: whom it asked (the payer who paid) and who asked
                    incoming.putAll(map("payer_contact_info", pr.get("payer_contact_info"), "payer_contact_info_type", pr.get("payer_contact_info_type"),
                            "payer_email", u.email, "requester_name", (pr.get("requester_first_name") + " " + pr.get("requester_last_name")).trim()));
                }
                s.post(dst, amount, BigDecimal.ZERO, "incoming", map("message", fields.get("message"), "message_scope", fields.get("message_scope"),
                        "reference", incoming, "metadata", map("original_sender_address", u.username(), "original_sender_name", display(u))));
                s.add("inbox", to, map("title", "Money received", "body", display(u) + " sent you " + Store.money(amount, dst.currency) + " " + ("PBTC".equals(dst.currency) ? "PHP" : dst.currency) + "."));
            }
            if (pr != null) {
                pr.put("status", "fulfilled");
                pr.put("updated_at", Store.now());
            }
        }
        return t;
    }

    /** EMV (QR) payload: tag, two-digit length, value; tag 26 carries the wallet address, 54 the amount. */
    static String emv(Account a, String amount, String name) {
        StringBuilder sb = new StringBuilder();
        tag(sb, "00", "01");
        tag(sb, "01", amount.isEmpty() ? "11" : "12");
        tag(sb, "26", a.address);
        tag(sb, "53", "608");
        if (!amount.isEmpty()) {
            tag(sb, "54", amount);
        }
        tag(sb, "58", "PH");
        tag(sb, "59", name.length() > 25 ? name.substring(0, 25) : name);
        sb.append("6304");
        return sb.append(String.format("%04X", crc16(sb.toString().getBytes(StandardCharsets.UTF_8)))).toString();
    }

    static void tag(StringBuilder sb, String tag, String value) {
        sb.append(tag).append(String.format("%02d", value.length())).append(value);
    }

    static Map<String, String> parseEmv(String emv) {
        Map<String, String> tags = new LinkedHashMap<>();
        int i = 0;
        try {
            while (i + 4 <= emv.length()) {
                String tag = emv.substring(i, i + 2);
                int len = Integer.parseInt(emv.substring(i + 2, i + 4));
                tags.put(tag, emv.substring(i + 4, i + 4 + len));
                i += 4 + len;
            }
        } catch (RuntimeException e) {
            throw new ApiError(400, "invalid_qr", "This QR code cannot be read.", "emv_string");
        }
        String body = emv.substring(0, emv.length() - 4);
        if (!tags.containsKey("63") || !String.format("%04X", crc16(body.getBytes(StandardCharsets.UTF_8))).equals(tags.get("63"))) {
            throw new ApiError(400, "invalid_qr", "This QR code is damaged.", "emv_string");
        }
        return tags;
    }

    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte d : data) {
            crc ^= (d & 0xff) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private Routes() {
    }
}
