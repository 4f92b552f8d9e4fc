// Initial state of the stand-in backend (see Backend): rates, outlet categories and outlets with
// their fees, seeded users with wallets, and the reference lists (stories, promos, merchants...).
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Seed {

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static void fill(Store s) {
        s.rates.put("BTC", new BigDecimal[]{new BigDecimal("3400000.00"), new BigDecimal("3450000.00")});
        s.rates.put("ETH", new BigDecimal[]{new BigDecimal("180000.00"), new BigDecimal("183000.00")});
        s.rates.put("XRP", new BigDecimal[]{new BigDecimal("30.10"), new BigDecimal("30.90")});
        s.rates.put("BCH", new BigDecimal[]{new BigDecimal("21000.00"), new BigDecimal("21400.00")});
        s.rates.put("USDC", new BigDecimal[]{new BigDecimal("56.40"), new BigDecimal("57.10")});
        s.rates.put("USD", new BigDecimal[]{new BigDecimal("56.00"), new BigDecimal("56.80")});
        s.rates.put("TWD", new BigDecimal[]{new BigDecimal("1.75"), new BigDecimal("1.79")});
        s.rates.put("HKD", new BigDecimal[]{new BigDecimal("7.15"), new BigDecimal("7.29")});

        category(s, "payout", "bank", "Banks", "1-2 banking days");
        category(s, "payout", "remittancecenter", "Remittance centers", "Within minutes");
        category(s, "payout", "bills_payment_utilities_electric", "Electricity", "1 business day");
        category(s, "payout", "bills_payment_utilities_water", "Water", "1 business day");
        category(s, "payout", "mobile-load", "Mobile load", "Instant");
        category(s, "payout", "gaming_pins_v2", "Game credits", "Instant");
        category(s, "payout", "gift_cards", "Gift cards", "Instant");
        category(s, "payout", "red_envelope", "Ang Pao", "Instant");
        category(s, "payout", "crypto", "Crypto wallets", "Within an hour");
        category(s, "payin", "otc", "Over the counter", "Within an hour");
        category(s, "payin", "onlinebank_deposit", "Online banking", "Within an hour");
        category(s, "payin", "remittancecenter_deposit", "Remittance", "Within minutes");

        List<Map<String, Object>> bankFields = List.of(field("account_name", "Account name", "text", true, 1),
                field("account_number", "Account number", "number", true, 2));
        outlet(s, "payout", "bdo", "BDO", "bank", "100", "50000", "10", "0", 1, bankFields, null);
        outlet(s, "payout", "bpi", "BPI", "bank", "100", "50000", "10", "0", 1, bankFields, null);
        outlet(s, "payout", "cebuana", "Cebuana Lhuillier", "remittancecenter", "100", "10000", "0", "0.015", 1,
                List.of(field("full_name", "Receiver name", "text", true, 1), field("phone_number", "Receiver phone", "phone", true, 2)), null);
        outlet(s, "payout", "bills_payment_meralco", "Meralco", "bills_payment_utilities_electric", "1", "100000", "0", "0", 0,
                List.of(field("account_number", "Customer account number", "number", true, 1), field("account_name", "Account name", "text", true, 2)), null);
        outlet(s, "payout", "bills_payment_maynilad", "Maynilad", "bills_payment_utilities_water", "1", "100000", "0", "0", 0,
                List.of(field("account_number", "Contract account number", "number", true, 1)), null);
        outlet(s, "payout", "load-globe", "Globe", "mobile-load", "10", "1000", "0", "0", 0,
                List.of(field("phone_number_load", "Mobile number", "phone", true, 1)), List.of("10", "50", "100", "300", "500"));
        outlet(s, "payout", "load-smart", "Smart", "mobile-load", "10", "1000", "0", "0", 0,
                List.of(field("phone_number_load", "Mobile number", "phone", true, 1)), List.of("20", "50", "100", "300", "500"));
        // Game credit and entertainment PINs are texted to the number the pay screen binds to gaming_pin_mobile_number.
        outlet(s, "payout", "gaming_pin_steam_wallet_v2", "Steam Wallet", "gaming_pins_v2", "100", "5000", "0", "0", 0,
                List.of(field("gaming_pin_mobile_number", "Mobile number for the PIN", "phone", true, 1)), List.of("250", "500", "1000"));
        // A gift card order names a merchant's denomination (item_id) and a quantity; the amount is their product.
        outlet(s, "payout", "giftaway", "Giftaway gift card", "gift_cards", "100", "10000", "0", "0", 1,
                List.of(field("item_id", "Gift card", "text", true, 1), field("item_quantity", "Quantity", "number", true, 2),
                        field("merchant_id", "Merchant", "text", true, 3), field("recipient_full_name", "Recipient name", "text", true, 4),
                        field("recipient_email", "Recipient e-mail", "email", false, 5), field("recipient_mobile", "Recipient mobile", "phone", false, 6),
                        field("message", "Message", "text", false, 7)), null);
        outlet(s, "payout", "red_envelope", "Ang Pao", "red_envelope", "1", "10000", "0", "0", 0,
                List.of(field("red_envelope_currency", "Currency", "text", false, 1), field("distribution_method", "Distribution", "text", true, 2),
                        field("recipient_count", "Number of people", "number", true, 3), field("message", "Message", "text", false, 4)), null);
        // ETH wallet set-up (crypto_info external_wallet_creation_sell_order_outlet): one product, "eth", priced at the set-up fee
        outlet(s, "payout", "eth_wallet_setup", "ETH wallet set-up", "crypto", "50", "50", "0", "0", 0, List.of(), null);
        s.outlets.get("eth_wallet_setup").put("products", List.of(map("code", "eth", "product_id", "eth", "name", "ETH wallet", "category", "",
                "currency", "PHP", "amount", "50.00", "fee", "0.00")));
        // Beep card top-up: the card's number (can) and chip id (uid) as read over NFC.
        category(s, "payout", "transit_card", "Transit cards", "Instant");
        outlet(s, "payout", "project_ps", "Beep card", "transit_card", "10", "10000", "0", "0", 0,
                List.of(field("can", "Card number", "text", true, 1), field("uid", "Card chip id", "text", true, 2)), null);
        // Virtual card top-up, in US dollars, credited to the card named by bank_card_uuid.
        category(s, "payout", "bank_card", "Virtual card", "Instant");
        outlet(s, "payout", "bank_card_topup", "Virtual card top-up", "bank_card", "5", "1000", "0.25", "0.01", 1,
                List.of(field("bank_card_uuid", "Card", "text", true, 1)), null);
        s.outlets.get("bank_card_topup").put("default_currency", "USD");
        for (String k : new String[]{"amount_limits", "currency_limits", "_fees"}) {
            for (Object m : (List<?>) s.outlets.get("bank_card_topup").get(k)) {
                ((Map<String, Object>) m).put("currency", "USD");
            }
        }
        // Entertainment (ui_view entertainment_android_v1): streaming and prepaid PINs, and cable providers.
        category(s, "payout", "entertainment_pins_streaming", "Streaming", "Instant");
        category(s, "payout", "entertainment_pins_prepaid", "Prepaid plans", "Instant");
        category(s, "payout", "bills_payment_cable_provider", "Cable TV", "1 business day");
        outlet(s, "payout", "entertainment_netflix", "Netflix", "entertainment_pins_streaming", "149", "549", "0", "0", 0,
                List.of(field("gaming_pin_mobile_number", "Mobile number for the PIN", "phone", true, 1)), List.of("149", "369", "549"));
        outlet(s, "payout", "entertainment_spotify", "Spotify Premium", "entertainment_pins_prepaid", "129", "389", "0", "0", 0,
                List.of(field("gaming_pin_mobile_number", "Mobile number for the PIN", "phone", true, 1)), List.of("129", "389"));
        outlet(s, "payout", "bills_payment_skycable", "Sky Cable", "bills_payment_cable_provider", "1", "100000", "0", "0", 0,
                List.of(field("account_number", "Account number", "number", true, 1)), null);
        // Load outlets serve the mobile numbers with these prefixes (payout-outlets?recipient_type=msisdn).
        s.outlets.get("load-globe").put("_prefixes", List.of("0905", "0915", "0916", "0917", "0926", "0927", "0935", "0936", "0945", "0955", "0956", "0966", "0975", "0977", "0995", "0996", "0997"));
        s.outlets.get("load-smart").put("_prefixes", List.of("0907", "0908", "0909", "0910", "0912", "0918", "0919", "0920", "0921", "0928", "0929", "0930", "0938", "0939", "0946", "0947", "0948", "0949", "0950", "0951", "0961", "0998", "0999"));
        // Crypto send-outs (crypto_info sell_order_outlet_id): amounts, limits and fees are in the wallet's own currency.
        for (String c : new String[]{"BTC", "ETH", "XRP", "BCH", "USDC"}) {
            String id = c.toLowerCase(Locale.ROOT);
            outlet(s, "payout", id, c + " address", "crypto", "0.00000001", "1000000", "0", "0", 1, List.of(field("target_address", c + " address", "text", true, 1),
                    field("priority", "Priority", "text", false, 2), field("fee_amount", "Network fee", "number", false, 3)), null);
            s.outlets.get(id).put("default_currency", c);
            s.outlets.get(id).put("instructions", "Sent over the blockchain to the " + c + " address you give.");
            for (String k : new String[]{"amount_limits", "currency_limits", "_fees"}) {
                for (Object m : (List<?>) s.outlets.get(id).get(k)) {
                    ((Map<String, Object>) m).put("currency", c);
                }
            }
        }
        // Shop vouchers (the Booky and Shopee asides link to these), sent to an e-mail address.
        category(s, "payout", "vouchers", "Shop vouchers", "Instant");
        outlet(s, "payout", "booky_vouchers", "Booky voucher", "vouchers", "100", "5000", "0", "0", 0,
                List.of(field("email", "E-mail for the voucher", "email", true, 1)), null);
        outlet(s, "payout", "shopee_vouchers", "Shopee voucher", "vouchers", "100", "5000", "0", "0", 0,
                List.of(field("email", "E-mail for the voucher", "email", true, 1)), null);
        // Exchange Pro (CoinsProSendFundsActivity: outlet_category bills_payment_exchange): one outlet per currency the user
        // can send to their own Pro account; the row shows the outlet's default currency.
        category(s, "payout", "bills_payment_exchange", "Exchange Pro", "Instant");
        for (String c : new String[]{"PHP", "BTC", "ETH"}) {
            String id = "bills_payment_exchange_" + c.toLowerCase(Locale.ROOT);
            outlet(s, "payout", id, "Exchange Pro " + c, "bills_payment_exchange", "PHP".equals(c) ? "100" : "0.0001", "1000000", "0", "0", 1, List.of(), null);
            s.outlets.get(id).put("default_currency", c);
            s.outlets.get(id).put("instructions", "Sent to the Exchange Pro account of the same user.");
            for (String k : new String[]{"amount_limits", "currency_limits", "_fees"}) {
                for (Object m : (List<?>) s.outlets.get(id).get(k)) {
                    ((Map<String, Object>) m).put("currency", c);
                }
            }
        }
        outlet(s, "payin", "seven_eleven", "7-Eleven", "otc", "100", "10000", "0", "0.01", 0, List.of(), null);
        outlet(s, "payin", "bdo_online", "BDO online", "onlinebank_deposit", "100", "50000", "0", "0", 0, List.of(), null);
        outlet(s, "payin", "wu_deposit", "Western Union", "remittancecenter_deposit", "1", "100000", "0", "0", 1, List.of(), null);
        // a cash-in outlet that only tells how to pay (payment_method instructions_only): InstructionsOnlyCashinActivity
        outlet(s, "payin", "bank_transfer", "Bank transfer", "onlinebank_deposit", "100", "50000", "0", "0", 0, List.of(), null);
        s.outlets.get("bank_transfer").put("payment_method", "instructions_only");
        s.outlets.get("bank_transfer").put("instructions", "Transfer the amount to account 0012-3456-7890 (Wallet Inc.) and put your e-mail as the reference.");
        // the outlets that the listings offer first (featured=1); the others show under their categories
        for (String id : new String[]{"seven_eleven", "bdo_online", "bdo", "bpi", "cebuana", "bills_payment_meralco", "bills_payment_maynilad", "load-globe", "load-smart"}) {
            s.outlets.get(id).put("_featured", true);
        }

        Store.User demo = s.createUser("demo@wallet.example", "demo1234", "PH");
        demo.firstName = "Dana";
        demo.lastName = "Demo";
        demo.permissions.add("cx_service");
        demo.phone = "+639170000001";
        // Basic user info already given and approved, so that a log-in goes on to the home screen.
        demo.kyc.put("basic", map("id", s.nextId(), "first_name", "Dana", "last_name", "Demo", "birth_date", "1990-04-15",
                "nationality", "PH", "current_address_street", "1 Ayala Ave", "current_address_city", "Makati",
                "current_address_province", "Metro Manila", "current_address_country", "PH", "current_address_postal_code", "1226",
                "is_current_address_permanent", true, "fund_source", List.of("salary"), "status", "approved", "created_at", Store.now()));
        s.post(s.account(demo, "PBTC"), new BigDecimal("5000.00"), BigDecimal.ZERO, "incoming", map("message", "Opening balance", "metadata", map("original_sender_address", "ops@walletco.example")));
        s.post(s.account(demo, "BTC"), new BigDecimal("0.01000000"), BigDecimal.ZERO, "incoming", map("message", "Opening balance", "metadata", map("original_sender_address", "ops@walletco.example")));
        Store.User friend = s.createUser("friend@wallet.example", "friend1234", "PH");
        friend.firstName = "Frankie";
        friend.lastName = "Friend";
        friend.phone = "+639170000002";

        // An account verified over a year ago (basic info, ID, selfie and address approved then): due for the
        // regular KYC refresh (Store.refreshDeadline).
        long approved = System.currentTimeMillis() - Store.REFRESH_AFTER - 5 * 86400000L;
        Store.User renew = s.createUser("renew@wallet.example", "renew1234", "PH");
        renew.firstName = "Rosa";
        renew.lastName = "Renew";
        renew.phone = "+639170000003";
        renew.createdAt = approved - 7 * 86400000L;
        renew.kyc.put("basic", map("id", s.nextId(), "first_name", "Rosa", "last_name", "Renew", "birth_date", "1985-09-02",
                "nationality", "PH", "current_address_street", "12 Rizal St", "current_address_city", "Quezon City",
                "current_address_province", "Metro Manila", "current_address_country", "PH", "current_address_postal_code", "1100",
                "is_current_address_permanent", false, "permanent_address_street", "45 Osmena Blvd", "permanent_address_city", "Cebu City",
                "permanent_address_province", "Cebu", "permanent_address_country", "PH", "permanent_address_postal_code", "6000",
                "fund_source", List.of("salary"), "status", "approved", "created_at", Store.iso(renew.createdAt), "updated_at", Store.iso(renew.createdAt)));
        List<Map<String, Object>> pictures = new ArrayList<>();
        for (String name : new String[]{"id-front", "id-back", "selfie-1", "selfie-2", "selfie-3", "bill"}) {
            pictures.add(map("document_image_url", "https://uploads.wallet.example/bucket/uploads/" + renew.id + "/" + name + ".jpg"));
        }
        renew.kyc.put("identity", map("id", s.nextId(), "first_name", "Rosa", "last_name", "Renew", "gender", "female", "birth_date", "1985-09-02",
                "birth_country", "PH", "nationality", "PH", "national_id_number", "1234-5678-9012", "employment_status", "employed",
                "company_name", "Acme Trading Inc.", "occupation", "Accountant", "fund_source", "salary", "fund_source_description", "Salary",
                "document_type", "passport", "document_value", "P4821937B",
                "document_issue_date", LocalDate.now().minusYears(3).toString(), "document_expiration_date", LocalDate.now().plusYears(7).toString(),
                "is_document_expiration_date_available", true, "document_issue_country", "PH", "documents", pictures.subList(0, 2),
                "status", "approved", "created_at", Store.iso(approved), "updated_at", Store.iso(approved)));
        renew.kyc.put("selfie", map("id", s.nextId(), "selfies", pictures.subList(2, 5), "status", "approved",
                "created_at", Store.iso(approved), "updated_at", Store.iso(approved)));
        renew.kyc.put("address", map("id", s.nextId(), "address", "12 Rizal St", "city", "Quezon City", "province", "Metro Manila",
                "postal_code", "1100", "country", "PH", "permanent_address", map("address", "45 Osmena Blvd", "city", "Cebu City",
                        "province", "Cebu", "postal_code", "6000", "country", "PH"), "document_expiration_date", null,
                "documents", pictures.subList(5, 6), "status", "approved", "created_at", Store.iso(approved), "updated_at", Store.iso(approved)));
        s.post(s.account(renew, "PBTC"), new BigDecimal("1200.00"), BigDecimal.ZERO, "incoming", map("message", "Opening balance", "metadata", map("original_sender_address", "ops@walletco.example")));
        // renew's twin whose refresh has sent its ID, a passport that had already expired (the ID screens take no passed
        // expiry date, so this one went in before): the review rejects it
        Store.User lapsed = s.createUser("lapsed@wallet.example", "lapsed1234", "PH");
        lapsed.firstName = "Rosa";
        lapsed.lastName = "Renew";
        lapsed.phone = "+639170000004";
        lapsed.createdAt = renew.createdAt;
        for (String kind : new String[]{"basic", "identity", "selfie", "address"}) {
            lapsed.kyc.put(kind, new LinkedHashMap<>(renew.kyc.get(kind)));
            lapsed.kyc.get(kind).put("id", s.nextId());
        }
        lapsed.kyc.get("identity").putAll(map("document_value", "P1357924D", "document_expiration_date", LocalDate.now().minusDays(20).toString(),
                "flag", Store.REFRESH_FLAG, "status", "pending", "_submitted", System.currentTimeMillis()));

        // the friend is a teller: cash in pesos at a fee of 1%
        s.add("teller-offers", friend, map("cash_currency", "PHP", "digital_currency", "PBTC", "is_cash_in", true, "minimum_amount", "100.00",
                "maximum_amount", "5000.00", "fee_amount", "0.00", "fee_percentage", "0.01", "rate", "1.00", "description", "Cash in at the Makati kiosk",
                "latitude", 14.5547, "longitude", 121.0244, "status", "active", "rating", 4.8, "pending_exchange_count", 0, "feedback_count", 12,
                "response_time_in_seconds", 300, "facebook_id", "", "phone_number", friend.phone, "last_active_at", Store.now(), "name", "Frankie's kiosk"));
        // a public story of a transfer, of a type the home feed shows (money_sent): its summary names the actor and the target
        s.add("stories", null, map("type", "money_sent", "scope", "public", "actor_id", friend.id, "target_id", demo.id,
                "metadata", map("message", "For the concert tickets", "summary", "Frankie Friend sent money to Dana Demo", "transfer_id", "",
                        "actor", map("name", "Frankie Friend", "social_id", friend.id, "social_provider", "wallet"),
                        "target", map("name", "Dana Demo", "social_id", demo.id, "social_provider", "wallet")),
                "likes_count", 0, "comments_count", 0, "liked", false, "commented", false));
        s.add("asides", null, map("title", "Invite friends", "slug", "referrals", "target_url", "https://wallet.example/invite/",
                "content_html", "<p>Invite friends and earn</p>", "content_css", "", "thumbnail_url", "https://cdn.assets.example/app-assets/asides/referrals.png",
                "categories", List.of(map("code", "main_promos", "title", "Promos"), map("code", "referrals", "title", "Referrals"))));
        s.add("asides", null, map("title", "Pay bills", "slug", "bills", "target_url", "coins://app/bills-payment",
                "content_html", "<p>Pay bills anytime</p>", "content_css", "", "thumbnail_url", "https://cdn.assets.example/app-assets/asides/bills.png",
                "categories", List.of(map("code", "main_promos", "title", "Promos"))));
        // Use Coins for Booky and Shopee (ShoppingActivity): each shop's own aside (category booky / shopee) with its
        // vouchers in the slider (booky_vouchers / shopee_vouchers); Buy vouchers follows the aside's link to the app's
        // voucher outlet (coins://app/cash-out/<outlet>).
        s.add("asides", null, map("title", "Eat out with Booky", "slug", "booky", "target_url", "coins://app/cash-out/booky_vouchers",
                "content_html", "<p>Buy Booky dining vouchers with your peso wallet and use them at partner restaurants.</p>", "content_css", "",
                "thumbnail_url", "https://cdn.assets.example/app-assets/asides/booky.png", "categories", List.of(map("code", "booky", "title", "Booky"))));
        s.add("asides", null, map("title", "Booky PHP 500 voucher", "slug", "booky-500", "target_url", "coins://app/cash-out/booky_vouchers",
                "content_html", "<p>A PHP 500 dining voucher.</p>", "content_css", "", "thumbnail_url", "https://cdn.assets.example/app-assets/asides/booky-500.png",
                "categories", List.of(map("code", "booky_vouchers", "title", "Booky vouchers"))));
        s.add("asides", null, map("title", "Shop on Shopee", "slug", "shopee", "target_url", "coins://app/cash-out/shopee_vouchers",
                "content_html", "<p>Buy Shopee vouchers with your peso wallet and shop with them on Shopee.</p>", "content_css", "",
                "thumbnail_url", "https://cdn.assets.example/app-assets/asides/shopee.png", "categories", List.of(map("code", "shopee", "title", "Shopee"))));
        // a promo without a link: the app shows its content in PromotionDetailsActivity
        s.add("asides", null, map("title", "5% back on bills", "slug", "bills-cashback", "target_url", "",
                "content_html", "<h1>5% back on bills</h1><p>Pay any bill this month and get 5% of it back in your peso wallet.</p>", "content_css", "",
                "thumbnail_url", "https://cdn.assets.example/app-assets/asides/bills-cashback.png", "categories", List.of(map("code", "main_promos", "title", "Promos"))));
        // Travel lists its asides under their other category (flights, hotels); Entertainment shows its own.
        s.add("asides", null, map("title", "Book a flight", "slug", "flights", "target_url", "https://travel.example/flights/",
                "content_html", "<p>Domestic and international flights</p>", "content_css", "", "thumbnail_url", "https://cdn.assets.example/app-assets/asides/flights.png",
                "categories", List.of(map("code", "travel", "title", "Travel"), map("code", "flights", "title", "Flights"))));
        s.add("asides", null, map("title", "Book a hotel", "slug", "hotels", "target_url", "https://travel.example/hotels/",
                "content_html", "<p>Hotels across the Philippines</p>", "content_css", "", "thumbnail_url", "https://cdn.assets.example/app-assets/asides/hotels.png",
                "categories", List.of(map("code", "travel", "title", "Travel"), map("code", "hotels", "title", "Hotels"))));
        s.add("asides", null, map("title", "Movie tickets", "slug", "movies", "target_url", "https://tickets.example/movies/",
                "content_html", "<p>Buy movie tickets</p>", "content_css", "", "thumbnail_url", "https://cdn.assets.example/app-assets/asides/movies.png",
                "categories", List.of(map("code", "featured_entertainment", "title", "Featured"), map("code", "entertainment", "title", "Entertainment"))));
        // the prices screen's article slider (DigitalCurrencyListingActivity asks for category crypto_currency)
        s.add("asides", null, map("title", "What moves the price of bitcoin", "slug", "bitcoin-price", "target_url", "https://wallet.example/learn/bitcoin-price/",
                "content_html", "<p>Supply, demand and the news</p>", "content_css", "", "thumbnail_url", "https://cdn.assets.example/app-assets/asides/bitcoin-price.png",
                "categories", List.of(map("code", "crypto_currency", "title", "Crypto"))));
        s.add("giftaway-merchants", null, map("merchant_id", "jollibee", "name", "Jollibee", "logo_url", "https://cdn.assets.example/app-assets/merchants/jollibee.png",
                "tagline", "Gift cards", "category", "food", "subcategory", "fast_food", "writeup", "Jollibee eGift cards are good for any meal at any branch.",
                "denominations", List.of(giftCard("jollibee", "500"), giftCard("jollibee", "1000")),
                "locations", List.of(map("name", "Jollibee Ayala Avenue"), map("name", "Jollibee Cubao"), map("name", "Jollibee Colon, Cebu"))));
        s.add("promo-codes", null, map("code", "WELCOME50", "name", "Welcome bonus", "description", "PHP 50 on your first cash-in",
                "category", "signup", "currency", "PHP", "amount", "50.00", "region", "PH"));
        s.add("fund-sources", null, map("code", "salary", "name", "Salary", "category", "employed"));
        s.add("fund-sources", null, map("code", "business", "name", "Business income", "category", "self_employed"));
        s.add("fund-sources", null, map("code", "remittance", "name", "Remittance", "category", "unemployed"));
        s.add("reward-missions", null, map("code", "generic_referral_reward", "name", "Invite a friend", "description", "Get PHP 50 for each friend who signs up with your code",
                "is_percent_reward", false, "reward", "50.00", "currency", "PHP", "_activity", "referral"));
        s.add("reward-missions", null, map("code", "phone_top_up", "name", "Buy load", "description", "Buy mobile load once",
                "is_percent_reward", false, "reward", "10.00", "currency", "PHP", "_activity", "mobile-load"));
        s.add("reward-missions", null, map("code", "first_cash_in", "name", "First cash-in", "description", "Cash in once",
                "is_percent_reward", false, "reward", "20.00", "currency", "PHP", "_activity", "cash_in"));
        s.add("ticket-fields", null, map("name", "Cash in::Over the counter", "value", "cash_in"));
        s.add("ticket-fields", null, map("name", "Cash out::Bank transfer", "value", "cash_out"));
        s.add("ticket-fields", null, map("name", "Account::Verification", "value", "account"));
        s.add("cities", null, map("name", "Makati", "province", "Metro Manila", "postal_code", "1200"));
        s.add("cities", null, map("name", "Quezon City", "province", "Metro Manila", "postal_code", "1100"));
        s.add("cities", null, map("name", "Cebu City", "province", "Cebu", "postal_code", "6000"));
        s.add("games", null, map("name", "Steam Wallet", "outlet_id", "gaming_pin_steam_wallet_v2", "payment_outlet_ids", List.of("gaming_pin_steam_wallet_v2"),
                "faq_url", "https://support.wallet.example/hc/en-us/articles/steam-wallet", "image_url", "https://cdn.assets.example/app-assets/game-credits/steam.png", "featured", true));
        s.add("bank-card-options", null, map("currency", "PHP", "card_type", "virtual", "fee", "0.00", "name", "Virtual card",
                "initial_top_up_amount", "500.00", "initial_top_up_fee", "150.00"));
        s.add("atm-locations", null, map("name", "BDO Ayala", "company", "BDO", "address", "6780 Ayala Ave, Makati", "latitude", 14.5547, "longitude", 121.0244));
        s.add("atm-locations", null, map("name", "BPI Cubao", "company", "BPI", "address", "Aurora Blvd, Cubao, Quezon City", "latitude", 14.6191, "longitude", 121.0537));
        s.add("atm-locations", null, map("name", "Metrobank Cebu", "company", "Metrobank", "address", "Osmena Blvd, Cebu City", "latitude", 10.3157, "longitude", 123.8854));
        s.add("promotions", null, map("code", "BILLS5", "name", "5% back on bills", "summary", "Pay any bill and get 5% back", "region", "PH",
                "start_time", Store.iso(System.currentTimeMillis() - 86400000L), "end_time", Store.iso(System.currentTimeMillis() + 30 * 86400000L), "rank", 1));
        s.add("promotions", null, map("code", "LOAD10", "name", "Free PHP 10 load", "summary", "Buy PHP 100 load, get PHP 10 free", "region", "PH",
                "start_time", Store.iso(System.currentTimeMillis() - 86400000L), "end_time", Store.iso(System.currentTimeMillis() + 7 * 86400000L), "rank", 2));
    }

    static Map<String, Object> giftCard(String merchant, String value) {
        return map("denomination_id", merchant + "_" + value, "name", value, "value", value + ".00", "short_description", "",
                "logo_url", "https://cdn.assets.example/app-assets/merchants/" + merchant + "-" + value + ".png");
    }

    static void category(Store s, String kind, String id, String name, String duration) {
        s.categories.put(kind + ":" + id, map("id", id, "name", name, "payout_duration", duration,
                "fee_info", "See fees per outlet", "outlets", new ArrayList<String>(), "_kind", kind));
    }

    static Map<String, Object> field(String name, String label, String type, boolean required, int index) {
        return map("id", name, "name", name, "label", label, "type", type, "is_required", required, "index", index,
                "placeholder", label, "help_text", "", "help_link", "", "pattern", "", "legend", label,
                "options", map("max_length", "number".equals(type) ? 16 : 64, "is_barcode_scan_enabled", "number".equals(type), "select_config_source", "", "select_config_url", ""));
    }

    @SuppressWarnings("unchecked")
    static void outlet(Store s, String kind, String id, String name, String category, String min, String max,
                       String fixedFee, String percentFee, int level, List<Map<String, Object>> fields, List<String> denominations) {
        Map<String, Object> cat = s.categories.get(kind + ":" + category);
        ((List<String>) cat.get("outlets")).add(id);
        List<Map<String, Object>> denoms = new ArrayList<>();
        List<Map<String, Object>> products = new ArrayList<>();
        if (denominations != null) {
            for (String d : denominations) {
                denoms.add(map("currency", "PHP", "amount", d));
                products.add(map("code", id + "_" + d, "product_id", name + " " + d, "name", "PHP " + d, "currency", "PHP", "amount", d, "fee", "0.00", "type", "pin"));
            }
        }
        s.outlets.put(id, map("id", id, "name", name, "_kind", kind,
                "outlet_category", map("id", category, "name", cat.get("name")),
                "logo_url", "https://cdn.assets.example/app-assets/outlets/" + id + ".png",
                "default_currency", "PHP", "payment_method", kind.equals("payin") ? "cash" : "transfer",
                "is_email_required", false, "is_phone_required", false, "is_express", false, "is_enabled", true,
                "is_custom_denomination_allowed", denominations == null, "importance", s.outlets.size(),
                "verification_level_requirement", level, "provider_region", "PH", "region", "PH",
                "instructions", "Pay at any " + name + " branch and show the reference number.",
                "disclaimer_notice", "", "disabled_notice", "", "product_categories", new ArrayList<>(),
                // a provider only for the outlets that sell its products (load, PINs); the others are paid at the outlet itself
                "payment_outlet_provider", denominations == null ? null : map("id", id, "name", name, "logo_url", "https://cdn.assets.example/app-assets/outlets/" + id + ".png"),
                "amount_limits", List.of(map("currency", "PHP", "minimum", min, "maximum", max, "increment", "1")),
                "currency_limits", List.of(map("currency", "PHP", "minimum_amount", min, "maximum_amount", max, "increment_amount", "1")),
                "outlet_type", category, "icon_url", "https://cdn.assets.example/app-assets/outlets/" + id + "-icon.png",
                "fields", fields, "denominations", denoms, "products", products,
                "_fees", List.of(map("currency", "PHP", "outlet", id, "from_amount", "0", "until_amount", max, "fee_amount", fixedFee, "fee_percent", percentFee))));
    }

    private Seed() {
    }
}
