package app.outlet.api;

import com.braletix.coinsapp.core.outlet.data.network.response.GetOutletDetailsResponse;
import com.braletix.coinsapp.core.outlet.data.network.response.GetPayinOutletDetailsResponse;
import com.braletix.coinsapp.core.outlet.data.network.response.PayoutOutletsResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletCategoriesResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;

import r.l0.f_2;
import r.l0.s_2;
import r.l0.t_2;

/**
 * Outlet lookups, listings and categories share a single API interface.
 */
public interface OutletApi {

    /**
     * The URL already fixes region=PH and the expand list, and the region argument is supplied in
     * addition to them.
     */
    @f_2("https://api.exchange.example/v4/payin-outlets/{outlet_id}/?region=PH&expand=payment_outlet_provider")
    j.e.f_2<GetPayinOutletDetailsResponse> fetchPayinOutletDetails(@s_2("outlet_id") String outletId,
                                                                   @t_2("region") String region);

    /**
     * Like the payin lookup, but the fixed expand list also includes outlet_category.
     */
    @f_2("https://api.exchange.example/v4/payout-outlets/{outlet_id}/?region=PH&expand=payment_outlet_provider,outlet_category")
    j.e.f_2<GetOutletDetailsResponse> fetchOutletDetails(@s_2("outlet_id") String outletId,
                                                         @t_2("region") String region);

    /**
     * Same path as fetchCashOutOutlets; the two differ in their parameters and response type.
     * featured, page and per_page are ints, so a value is always supplied.
     */
    @f_2("https://api.exchange.example/v4/payout-outlets/")
    j.e.f_2<PayoutOutletsResponse> fetchPayoutOutlets(@t_2("ui_view") String uiView,
                                                      @t_2("expand") String expand,
                                                      @t_2("featured") int featured,
                                                      @t_2("page") int page,
                                                      @t_2("per_page") int per_page,
                                                      @t_2("region") String region,
                                                      @t_2("language") String language);

    /**
     * The expand value arrives in the argument named params, and no page argument exists here.
     */
    @f_2("https://api.exchange.example/v4/payout-outlets/")
    j.e.f_2<CashOutOutletsResponse> fetchCashOutOutlets(@t_2("ui_view") String uiView,
                                                        @t_2("outlet_category") String outletCategory,
                                                        @t_2("expand") String params,
                                                        @t_2("per_page") int per_page,
                                                        @t_2("region") String region,
                                                        @t_2("language") String language);

    /**
     * Categories use the v3 path and take no expand or language argument.
     */
    @f_2("https://api.exchange.example/v3/payout-outlet-categories/")
    j.e.f_2<CashOutOutletCategoriesResponse> fetchOutletCategories(@t_2("ui_view") String uiView,
                                                                   @t_2("per_page") int per_page,
                                                                   @t_2("region") String region);
}
