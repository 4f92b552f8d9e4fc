package com.braletix.asia.coinslibrary.outlets;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import org.json.JSONObject;

import wallet.util.WalletUtils;

/**
 * Reads one cash-in (payin) outlet by id (blocking; call from a background task).
 */
public class CashInOutlets {
    private static final String API = "https://api.exchange.example/";

    /** The outlet, parsed like the outlet lists, or null on any failure. */
    public static Outlet getOutlet(String outletId) {
        try {
            JSONObject json = new JSONObject(ApiClient.get(API + "v4/payin-outlets/" + outletId + "/",
                    AppSession.getInstance().token));
            return OutletManager.parseOutlet(json.getJSONObject("payin-outlet"));
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return null;
        }
    }
}
