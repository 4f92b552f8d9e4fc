/*
 * Gathers string resource ids from the app's generated R class as int constants in one final
 * class. They are grouped into general strings, date wording for joda-time-android, and labels for
 * address document types.
 */
package app.account;

import asia.coins.mobile.R;

public final class ResourceIds {

    // === Strings ===

    public static final int app_name = R.string.app_name;
    /**
     * Ids for a Google Play services error message and for the status bar notification overflow
     * text.
     */
    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

    /**
     * Ids for the date, preposition and relative time strings that joda-time-android uses.
     */
    public static final int joda_time_android_date_time = R.string.joda_time_android_date_time;
    public static final int joda_time_android_preposition_for_date = R.string.joda_time_android_preposition_for_date;
    public static final int joda_time_android_preposition_for_time = R.string.joda_time_android_preposition_for_time;
    public static final int joda_time_android_relative_time = R.string.joda_time_android_relative_time;

    /**
     * One label id for each kind of address document, with names as in the resource file.
     */
    public static final int address_type_bank_statement = R.string.address_type_bank_statement;
    public static final int address_type_cc_bill = R.string.address_type_cc_bill;
    public static final int address_type_cedula = R.string.address_type_cedula;
    public static final int address_type_itr = R.string.address_type_itr;
    public static final int address_type_mail = R.string.address_type_mail;
    public static final int address_type_phone_bill = R.string.address_type_phone_bill;
    public static final int address_type_soa_insurance = R.string.address_type_soa_insurance;
    public static final int address_type_utility_bill = R.string.address_type_utility_bill;

}
