/*
 * Loads the outlets of one biller category from OutletApi's cash-out outlet call and maps each
 * returned item to an Outlet, emitting them as one list. The public fields are the request's
 * parameters and are read when createObservable builds the call, so changes made after that do not
 * affect it.
 */
package app.bills.outlets;

import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;

import app.base.task.BaseRequest;
import app.mapper.OutletMapper;
import app.model.outlet.Outlet;
import app.outlet.api.OutletApi;

import io.reactivex.Observable;

import java.util.List;

public class BillerOutletsSource extends BaseRequest<List<Outlet>> {
  public final OutletApi api;
  public final OutletMapper mapper;

  public int limit;
  public String countryCode;
  public String language;

  public String categoryId;

  public BillerOutletsSource(OutletApi api, OutletMapper mapper) {
    this.api = api;
    this.mapper = mapper;

    this.limit = 150;
    this.countryCode = "PH";
    this.language = "en";

    // categoryId starts empty and is sent empty unless a caller sets it.
    this.categoryId = "";
  }

  @Override public Observable<List<Outlet>> createObservable() {
    return api.fetchCashOutOutlets(
        "bills_payment_android_v2",
        categoryId,
        "payment_outlet_provider",
        limit,
        countryCode,
        language)
        .map(CashOutOutletsResponse::getOutlets)
        .flatMap(Observable::fromIterable)
        .map(mapper::map)
        .toList()
        .toObservable();
  }
}
