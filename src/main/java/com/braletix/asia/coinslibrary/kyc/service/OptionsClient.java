/*
 * loadFundSources calls onStart on the caller's thread. It then fetches the fund sources on a new
 * thread and posts either onSuccess or onError through mainHandler to the main looper. Errors are
 * converted with VerificationClient.toApiError. Each call starts its own thread and request;
 * nothing deduplicates or cancels them.
 */
package com.braletix.asia.coinslibrary.kyc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braletix.asia.coinslibrary.FundSource;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.ApiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mobile.core.account.AppSession;

/**
 * Loads the choices of the verification forms: the fund sources that fit an employment or income
 * status (the status is the fund sources' category). Answers come on the main thread.
 */
public class OptionsClient {

    public static final String FUND_SOURCES_URL = "https://api.exchange.example/v4/fund-sources/";

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OptionsClient(Context context) {
        this.context = context;
    }

    public void loadFundSources(final String category, final FundSourcesCallback callback) {
        // onStart runs synchronously, before the thread starts, so the screen can show progress
        // before any answer arrives.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only one page of up to 100 is asked for. A null category omits the filter;
                    // otherwise the category is URL-encoded, so "Self employed" becomes
                    // "Self+employed".
                    String url = FUND_SOURCES_URL + "?per_page=100"
                            + (category != null ? "&category=" + java.net.URLEncoder.encode(category, "UTF-8") : "");
                    // A missing "fund-sources" key throws and is routed to onError.
                    JSONArray items = new JSONObject(ApiClient.get(url, AppSession.getInstance().getToken(context)))
                            .getJSONArray("fund-sources");
                    final List<FundSource> fundSources = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        // One item that fromJson cannot read fails the whole load.
                        fundSources.add(FundSource.fromJson(items.getJSONObject(i)));
                    }
                    // The list is complete before it is handed over, so the main thread never sees
                    // it half-filled.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(fundSources);
                        }
                    });
                } catch (Exception e) {
                    // The conversion runs on the background thread, and only the ready ApiError is
                    // posted. Unlike VerificationClient, this path does not report the exception.
                    final ApiError error = VerificationClient.toApiError(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
            }
        }).start();
    }

    public interface FundSourcesCallback {
        void onStart();
        /** The list is modifiable: the screens put a placeholder in front. */
        void onSuccess(List<FundSource> fundSources);
        void onError(ApiError error);
    }
}
