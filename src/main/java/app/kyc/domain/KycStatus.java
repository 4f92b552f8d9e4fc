/*
 * Holds the selfie, identity and address check state copied from AppSession, and answers whether
 * any of these checks needs a refresh or an update. Each check has three parts. The status is
 * compared exactly. The tag string is searched as a substring. The flag array is searched for an
 * exact element. needsAddressRefresh and needsAnyRefresh combine the hasStatus, hasTag and hasFlag
 * helpers. Refresh is needed when a flag is set on an approved check, or when the refresh tag is
 * present on a check that is not yet approved, pending or rejected.
 */
package app.kyc.domain;

import android.text.TextUtils;

import app.mobile.core.account.AppSession;

import java.util.Arrays;

public class KycStatus {

    public String selfieStatus;
    public String identityStatus;
    public String addressStatus;
    public String selfieTags;
    public String identityTags;
    public String addressTags;
    public String[] selfieFlags;
    public String[] identityFlags;
    public String[] addressFlags;

    /**
     * The fields are copied one by one from the session as they stand. A null session field leaves
     * the matching part empty, and every helper below treats that as "no match".
     */
    public KycStatus(AppSession user) {
        this.selfieStatus = user.cachedHistory;
        this.identityStatus = user.cachedTransactions;
        this.addressStatus = user.cachedBalances;
        this.selfieTags = user.cachedRates;
        this.identityTags = user.cachedLimits;
        this.addressTags = user.cachedMeta;
        this.selfieFlags = user.cachedTags;
        this.identityFlags = user.cachedIds;
        this.addressFlags = user.cachedNames;
    }

    public boolean needsAddressRefresh() {
        // With neither an address status nor address tags, no refresh is reported, even if address
        // flags are set.
        if(addressStatus == null && addressTags == null)
            return false;

        boolean flagForRefresh = hasFlag("address", "kyc_refresh") || hasFlag("address", "kyc_refresh_failed");

        boolean tagForRefresh = hasTag("address", "regular_kyc_refresh")
                && !hasStatus("address", "approved")
                && !hasStatus("address", "pending")
                && !hasStatus("address", "rejected");

        // Example: status "approved" with a "kyc_refresh_failed" flag gives true. Status "pending"
        // with the same flag gives false. A null status with the tag "regular_kyc_refresh" gives
        // true through tagForRefresh.
        return (flagForRefresh && hasStatus("address", "approved")) || tagForRefresh;
    }

    public boolean needsIdentityUpdate() {
        // Looks only at the identity flags. The identity status is not consulted, so this can be
        // true even for a rejected identity.
        return hasFlag("identity", "document_expired") || hasFlag("identity", "document_needs_update");
    }

    public boolean needsAnyRefresh() {
        // When selfie and identity are both rejected and the address is rejected, the literal
        // string "null", empty or null, nothing is worth refreshing. Example: "rejected",
        // "rejected", "" returns false here without checking flags or tags.
        if(hasStatus("selfie", "rejected")
                && hasStatus("identity", "rejected")
                && (hasStatus("address", "rejected")
                || hasStatus("address", "null")
                || TextUtils.isEmpty(addressStatus)))
            return false;


        boolean selfieFlagForRefresh = hasFlag("selfie", "kyc_refresh") || hasFlag("selfie", "kyc_refresh_failed");
        boolean identityFlagForRefresh = hasFlag("identity", "kyc_refresh") || hasFlag("identity", "kyc_refresh_failed");
        boolean addressFlagForRefresh = hasFlag("address", "kyc_refresh") || hasFlag("address", "kyc_refresh_failed");

        boolean selfieTagForRefresh = hasTag("selfie", "regular_kyc_refresh")
                && !hasStatus("selfie", "approved")
                && !hasStatus("selfie", "pending")
                && !hasStatus("selfie", "rejected");

        boolean identityTagForRefresh = hasTag("identity", "regular_kyc_refresh")
                && !hasStatus("identity", "approved")
                && !hasStatus("identity", "pending")
                && !hasStatus("identity", "rejected");

        boolean addressTagForRefresh = hasTag("address", "regular_kyc_refresh")
                && !hasStatus("address", "approved")
                && !hasStatus("address", "pending")
                && !hasStatus("address", "rejected");

        // A flag counts only when its check is approved. A tag counts only when its check is in
        // none of the three settled statuses. Any single true term makes the whole result true.
        return (selfieFlagForRefresh && hasStatus("selfie", "approved"))
                || (identityFlagForRefresh && hasStatus("identity", "approved"))
                || (addressFlagForRefresh && hasStatus("address", "approved"))
                || selfieTagForRefresh
                || identityTagForRefresh
                || addressTagForRefresh;
    }

    /**
     * Uses String.contains on the whole tag string, so any substring match counts. For example,
     * "a,regular_kyc_refresh" matches "regular_kyc_refresh". A null argument or an unknown check
     * type gives false.
     */
    public boolean hasTag(String checkType, String tag) {
        if(checkType != null && tag != null) {

            switch (checkType) {

                case "selfie":
                    return selfieTags != null && selfieTags.contains(tag);

                case "identity":
                    return identityTags != null && identityTags.contains(tag);

                case "address":
                    return addressTags != null && addressTags.contains(tag);
            }
        }
        return false;
    }

    /**
     * Needs an exact element match in the flag array. A null array, a null argument or an unknown
     * check type gives false.
     */
    public boolean hasFlag(String checkType, String flag) {
        if(checkType != null && flag != null) {

            switch (checkType) {

                case "selfie":
                    return selfieFlags != null && Arrays.asList(selfieFlags).contains(flag);

                case "identity":
                    return identityFlags != null && Arrays.asList(identityFlags).contains(flag);

                case "address":
                    return addressFlags != null && Arrays.asList(addressFlags).contains(flag);
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive equality. The only false results come from a null field, a null
     * argument or an unknown check type.
     */
    public boolean hasStatus(String checkType, String status) {
        if(checkType != null && status != null) {

            switch (checkType) {

                case "selfie":
                    return selfieStatus != null && selfieStatus.equals(status);

                case "identity":
                    return identityStatus != null && identityStatus.equals(status);

                case "address":
                    return addressStatus != null && addressStatus.equals(status);
            }
        }
        return false;
    }
}
