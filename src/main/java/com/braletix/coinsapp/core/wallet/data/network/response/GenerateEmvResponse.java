/*
 * Holds an emv string together with a user account number, which Gson reads from "emv_string" and
 * "user_account_number". Both are kept as text with no format check.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class GenerateEmvResponse extends OutletCache {

    @SerializedName("emv_string")
    public String emvString;

    @SerializedName("user_account_number")
    public String userAccountNumber;

    public String getEmvString() {
        return emvString;
    }

    public String getUserAccountNumber() {
        return userAccountNumber;
    }

    public void setEmvString(String emvString) {
        this.emvString = emvString;
    }

    public void setUserAccountNumber(String userAccountNumber) {
        this.userAccountNumber = userAccountNumber;
    }
}
