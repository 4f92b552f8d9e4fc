/*
 * Loads outlets through OutletApi's payout outlet call under the outlet_category grouping and maps
 * each result to an Outlet, emitting one list. limit, countryCode, language, sortOrder and page
 * are public request parameters read when createObservable builds the call.
 */
package app.bills.outlets;

import com.braletix.coinsapp.core.outlet.data.network.response.PayoutOutletsResponse;

import app.base.task.BaseRequest;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;
import app.outlet.api.OutletApi;

import io.reactivex.Observable;

import java.util.List;

public class CategoryOutletsSource extends BaseRequest<List<Outlet>> {
  public final OutletApi api;
  public final OutletMapper mapper;

  public int limit;
  public String countryCode;
  public String language;
  public int sortOrder;
  public int page;

  public CategoryOutletsSource(OutletApi api, OutletMapper mapper) {
    this.api = api;
    this.mapper = mapper;

    this.limit = 150;
    this.countryCode = "PH";
    this.language = "en";
    this.sortOrder = 1;
    // Paging starts at page 1 with sort order 1, and nothing here advances the page.
    this.page = 1;
  }

  @Override public Observable<List<Outlet>> createObservable() {
    return api.fetchPayoutOutlets(
        "bills_payment_android_v2",
        "outlet_category",
        page,
        sortOrder,
        limit,
        countryCode,
        language)
        .map(PayoutOutletsResponse::getOutlets)
        .flatMap(Observable::fromIterable)
        .map(mapper::map)
        .toList()
        .toObservable();
  }
}
