package com.braletix.asia.coinslibrary.outlets;

import android.content.Context;

import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mapper.OutletMapper;
import app.mobile.core.account.AppSession;
import app.outlet.network.OutletDtoDeserializer;
import app.pelbetec.mapper.ProductDtoMapper;
import wallet.util.WalletUtils;

/**
 * The cash-out (payout) outlets as the options screen shows them: the featured outlets, and every
 * outlet grouped by its type (the payout outlet category's name). Blocking; call from background tasks.
 */
public class OutletManager {
    private static final String API = "https://api.exchange.example/";

    public static LinkedList<Outlet> featuredOutlets = new LinkedList<Outlet>();
    /** Type name to its outlets, filled page by page by loadOutletTypes. */
    public static HashMap<String, LinkedList<Outlet>> outletsByType = new HashMap<String, LinkedList<Outlet>>();
    /** Type name to its code, fee note and payout time. */
    public static HashMap<String, OutletTypeInfo> outletTypes = new HashMap<String, OutletTypeInfo>();
    /** The page to ask for next, or 0 after the last page. */
    public static int nextPage;
    /**
     * Each outlet parsed here, by id, as the app's own outlet model (app.model.outlet.Outlet, read from the same
     * answer as the app's API client reads it): what the amount screens (CashInAmountActivity) take.
     */
    public static HashMap<String, app.model.outlet.Outlet> models = new HashMap<String, app.model.outlet.Outlet>();
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(OutletDto.class, new OutletDtoDeserializer()).create();

    public static boolean loadFeaturedOutlets(Context context, String region) {
        try {
            featuredOutlets = fetchFeatured(context, region, "payout");
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            return false;
        }
    }

    /**
     * Loads one page of outlet types with their outlets. Page 1 starts over; nextPage tells the
     * caller which page follows (0: none).
     */
    public static boolean loadOutletTypes(Context context, String region, int page) {
        try {
            if (page <= 1) {
                outletsByType = new HashMap<String, LinkedList<Outlet>>();
                outletTypes = new HashMap<String, OutletTypeInfo>();
            }
            String token = AppSession.getInstance().getToken(context);
            JSONObject json = fetchCategories(region, page, "payout", token);
            JSONArray categories = json.getJSONArray("payout-outlet-categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                OutletTypeInfo info = new OutletTypeInfo();
                info.code = category.optString("id");
                info.label = category.optString("fee_info");
                info.description = category.optString("payout_duration");
                String type = category.optString("name", info.code);

                LinkedList<Outlet> outlets = fetchCategoryOutlets(info.code, region, "payout", token);
                // A type without outlets is not offered.
                if (outlets.size() > 0) {
                    outletTypes.put(type, info);
                    outletsByType.put(type, outlets);
                }
            }
            JSONObject meta = json.optJSONObject("meta");
            nextPage = meta != null ? meta.optInt("next_page", 0) : 0;
            return true;
        } catch (Exception e) {
            WalletUtils.reportException(e);
            nextPage = 0;
            return false;
        }
    }

    /** ids is a comma-joined list of outlet ids or "outlet_type_" codes; null when the request failed. */
    public static LinkedList<DeliveryEstimate> loadEstimates(String ids) {
        LinkedList<OutletEstimate> estimates = EstimateApi.fetchEstimates(ids);
        if (estimates == null) {
            return null;
        }
        LinkedList<DeliveryEstimate> result = new LinkedList<DeliveryEstimate>();
        for (OutletEstimate estimate : estimates) {
            result.add(DeliveryEstimate.from(estimate));
        }
        return result;
    }

    /** The featured outlets of kind ("payout" or "payin") in region. */
    static LinkedList<Outlet> fetchFeatured(Context context, String region, String kind) throws Exception {
        String url = API + "v4/" + kind + "-outlets/?region=" + region + "&per_page=100&is_enabled=True&featured=1";
        JSONObject json = new JSONObject(ApiClient.get(url, AppSession.getInstance().getToken(context)));
        return parseOutlets(json.has("featured-" + kind + "-outlets") ? json.getJSONArray("featured-" + kind + "-outlets") : json.getJSONArray(kind + "-outlets"));
    }

    /** One page of the outlet categories of kind ("payout" or "payin") in region. */
    static JSONObject fetchCategories(String region, int page, String kind, String token) throws Exception {
        return new JSONObject(ApiClient.get(API + "v3/" + kind + "-outlet-categories/?region=" + region + "&per_page=20&page=" + page, token));
    }

    /** The enabled outlets of kind ("payout" or "payin") in one category. */
    static LinkedList<Outlet> fetchCategoryOutlets(String category, String region, String kind, String token) throws Exception {
        return parseOutlets(new JSONObject(ApiClient.get(API + "v4/" + kind + "-outlets/?outlet_category=" + category
                + "&region=" + region + "&per_page=100&is_enabled=True", token)).getJSONArray(kind + "-outlets"));
    }

    static LinkedList<Outlet> parseOutlets(JSONArray items) throws Exception {
        LinkedList<Outlet> outlets = new LinkedList<Outlet>();
        for (int i = 0; i < items.length(); i++) {
            outlets.add(parseOutlet(items.getJSONObject(i)));
            models.put(outlets.getLast().id, new OutletMapper(new ProductDtoMapper()).map(GSON.fromJson(items.getJSONObject(i).toString(), OutletDto.class)));
        }
        return outlets;
    }

    public static Outlet parseOutlet(JSONObject json) throws Exception {
        Outlet outlet = new Outlet();
        outlet.id = json.getString("id");
        outlet.name = json.optString("name");
        outlet.logoUrl = json.optString("logo_url");
        outlet.iconUrl = json.optString("icon_url", outlet.logoUrl);
        outlet.regionCode = json.optString("region");
        outlet.currency = json.optString("default_currency");
        outlet.isEmailRequired = json.optBoolean("is_email_required", false);
        outlet.isPhoneRequired = json.optBoolean("is_phone_required", false);
        outlet.isActive = json.optBoolean("is_enabled", true);
        outlet.disclaimerNotice = json.optString("disclaimer_notice");
        outlet.disabledNotice = json.optString("disabled_notice");
        outlet.verificationLevel = json.optInt("verification_level_requirement", 0);
        JSONArray limits = json.optJSONArray("amount_limits");
        if (limits != null && limits.length() > 0) {
            JSONObject limit = limits.getJSONObject(0);
            outlet.minimumAmount = new BigDecimal(limit.getString("minimum"));
            outlet.maximumAmount = new BigDecimal(limit.getString("maximum"));
            outlet.incrementAmount = new BigDecimal(limit.optString("increment", "1"));
        }
        return outlet;
    }
}
