/*
 * Maps a category or service id string to an Android drawable resource id for its icon. When the
 * id is empty or matches nothing, it falls back to a default that the caller supplies. The
 * one-argument form delegates to the two-argument form with the cash-in category icon as that
 * default. Matching is one ordered if/else chain, so the first rule that fits decides the icon.
 */
package app.cashout.sources;

import android.text.TextUtils;

import asia.coins.mobile.R;

public class CategoryIconMapper {

    /**
     * Example: iconFor("bank") reaches the bank branch, while iconFor("unknown") returns the
     * cash-in icon.
     */
    public int iconFor(String categoryId) {
        return iconFor(categoryId, R.drawable.ic_category_cash_in);
    }

    public int iconFor(String id, int defaultResId) {
        // Null and empty ids both return the default before any string method is called on the id.
        if (TextUtils.isEmpty(id)) {
            return defaultResId;
        }

        // Starts at the default so that any id no branch claims comes back unchanged.
        int iconResId = defaultResId;
        // The bills_payment ids compare case-insensitively, so "BILLS_PAYMENT_TELECOM" still gets
        // the telecom icon.
        if (id.equalsIgnoreCase("bills_payment_credit_card")) {
            iconResId = R.drawable.ic_bills_credit_card;
        } else if (id.equalsIgnoreCase("bills_payment_government_sss")
                || id.equalsIgnoreCase("bills_payment_bayad_government_sss_pesofund")) {
            iconResId = R.drawable.ic_bills_sss;
        } else if (id.equalsIgnoreCase("bills_payment_philhealth")) {
            iconResId = R.drawable.ic_bills_philhealth;
        } else if (id.equalsIgnoreCase("bills_payment_telecom")) {
            iconResId = R.drawable.ic_bills_telecom;
        } else if (id.equalsIgnoreCase("bills_payment_cable_provider")) {
            iconResId = R.drawable.ic_bills_cable_channel_provider;
        } else if (id.equalsIgnoreCase("bills_payment_utilities_water")) {
            iconResId = R.drawable.ic_bills_water_utilities;
        } else if (id.equalsIgnoreCase("bills_payment_utilities_electric")
                || id.equalsIgnoreCase("bills_payment_utilities")) {
            // The electric id and the bare utilities id share the electric icon. The water id is
            // tested earlier, so it keeps its own icon.
            iconResId = R.drawable.ic_bills_electric_utilities;
        } else if (id.equalsIgnoreCase("bills_payment_insurance")) {
            iconResId = R.drawable.ic_bills_insurance;
        } else if (id.equalsIgnoreCase("bills_payment_broadband")) {
            iconResId = R.drawable.ic_bills_broadband;
        } else if (id.equalsIgnoreCase("bills_payment_exchange")) {
            iconResId = R.drawable.ic_bills_exchange;
        } else if (id.equalsIgnoreCase("bills_payment_government_poea")) {
            iconResId = R.drawable.ic_bills_government;
        } else if (id.equalsIgnoreCase("bills_payment_home_credit")) {
            iconResId = R.drawable.ic_bills_home_credit;
        } else if (id.equalsIgnoreCase("bills_payment_merchant")) {
            iconResId = R.drawable.ic_bills_merchants;
        } else if (id.equalsIgnoreCase("bills_payment_donation")) {
            iconResId = R.drawable.ic_bills_donations;
        } else if (id.equalsIgnoreCase("bills_payment_stocks_securities")) {
            iconResId = R.drawable.ic_bills_stocks_and_securities;
        } else if (id.equals("onlinebank_deposit")) {
            iconResId = R.drawable.ic_category_online_bank_transfer;
        } else if (id.equals("bank_deposit") || id.equals("bank")) {
            iconResId = R.drawable.ic_category_bank;
        } else if (id.contains("remittancecenter") || id.contains("moneygram")) {
            iconResId = R.drawable.ic_category_remittance_centers;
        } else if (id.equals("departmentstore_deposit")) {
            iconResId = R.drawable.ic_category_department_stores;
        } else if (id.equals("kiosk_payments")) {
            iconResId = R.drawable.ic_category_kiosk_payments;
        } else if (id.equals("instant_payouts")) {
            iconResId = R.drawable.ic_category_atm;
        } else if (id.equals("phone_account") || id.equals("phone_deposit") || id.equals("ewallet") || id.equals("ewallet_deposit")) {
            iconResId = R.drawable.ic_category_mobile_wallets;
        } else if (id.contains("cash_card") || id.contains("cashcard")) {
            iconResId = R.drawable.ic_category_cash_cards;
        } else if (id.equals("cashout_toll")) {
            iconResId = R.drawable.ic_category_tollway;
        } else if (id.equals("mobile-load")) {
            iconResId = R.drawable.ic_service_buy_load;
        }

        return iconResId;
    }
}
