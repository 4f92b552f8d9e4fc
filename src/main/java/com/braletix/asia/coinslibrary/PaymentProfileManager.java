package com.braletix.asia.coinslibrary;

import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletField;
import com.braletix.asia.coinslibrary.outlets.OutletManager;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

/**
 * The user's payment profiles: the cash-out accounts used in earlier sell orders, each as its outlet
 * with the account's field values filled in, ready to cash out to again. A load also hands them to
 * DefaultOutlets, which the outlet list shows for the profiles category. Blocking.
 */
public class PaymentProfileManager {
    public static LinkedList<Outlet> profiles = new LinkedList<Outlet>();

    public static boolean loadProfiles() {
        try {
            String response = ApiClient.get("https://api.exchange.example/v1/paymentaccount?limit=100", AppSession.getInstance().token);
            JSONArray accounts = new JSONObject(response).getJSONArray("payment-accounts");
            LinkedList<Outlet> result = new LinkedList<Outlet>();
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                Outlet outlet = OutletManager.parseOutlet(account.getJSONObject("payment_outlet"));
                JSONArray fields = account.optJSONArray("required_fields");
                for (int j = 0; fields != null && j < fields.length(); j++) {
                    JSONObject field = fields.getJSONObject(j);
                    OutletField outletField = OutletField.createLocked(field.optString("name"), field.optString("value"));
                    outletField.label = field.optString("legend", field.optString("label"));
                    outlet.addField(outletField);
                }
                result.add(outlet);
            }
            profiles = result;
            DefaultOutlets.outlets = result;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return false;
        }
    }
}
