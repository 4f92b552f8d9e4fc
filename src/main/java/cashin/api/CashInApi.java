package cashin.api;

import com.braletix.coinsapp.services.cashin.data.network.CashInOutletCategoriesResponse;
import com.braletix.coinsapp.services.cashin.data.network.CashInOutletsResponse;

import r.l0.f_2;
import r.l0.t_2;

/**
 * Each path carries fixed filters of its own. Only the listed arguments vary between calls.
 */
public interface CashInApi {

    @f_2("v3/payin-outlet-categories/")
    j.e.f_2<CashInOutletCategoriesResponse> getCategories(
            @t_2("per_page") int perPage,
            @t_2("region") String region,
            @t_2("ui_view") String uiView
    );

    /**
     * Featured outlets are fixed to enabled ones with featured=1 in the path itself.
     */
    @f_2("v4/payin-outlets/?&is_enabled=True&featured=1")
    j.e.f_2<CashInOutletsResponse> getFeaturedOutlets(
            @t_2("region") String region,
            @t_2("ui_view") String uiView,
            @t_2("per_page") int perPage,
            @t_2("language") String language
    );

    /**
     * The outlet provider is always expanded, and only enabled outlets are requested.
     */
    @f_2("v4/payin-outlets/?expand=payment_outlet_provider&is_enabled=true")
    j.e.f_2<CashInOutletsResponse> getOutletsByCategory(
            @t_2("outlet_category") String categoryId,
            @t_2("region") String region,
            @t_2("ui_view") String uiView,
            @t_2("per_page") int perPage,
            @t_2("language") String language
    );
}
