/*
 * Loads the bill-payment outlet categories and turns each into an OutletGroup keyed by the
 * category id and labelled with its name, with an icon resource chosen from the key. All
 * categories arrive together in one list, emitted once.
 */
package app.bills.outlets;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletCategoriesResponse;

import app.base.task.BaseRequest;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.CategoryIconMapper;
import app.outlet.api.OutletApi;

import io.reactivex.Observable;

import java.util.List;

public class OutletCategoriesSource extends BaseRequest<List<OutletGroup>> {
  public final OutletApi api;

  public int limit;
  public String countryCode;

  public OutletCategoriesSource(OutletApi api) {
    this.api = api;
    this.limit = 150;
    this.countryCode = "PH";
  }

  @Override public Observable<List<OutletGroup>> createObservable() {
    return api.fetchOutletCategories("bills_payment_android_v2", limit, countryCode)
        .map(CashOutOutletCategoriesResponse::getOutletCategories)
        .flatMap(Observable::fromIterable)
        .map(
            outletCategoryDto -> {
              String key = outletCategoryDto.getId();
              String name = outletCategoryDto.getName();
              // A null id or name throws inside map, and RxJava turns that into an error signal,
              // so the whole request fails and no partial list is emitted.
              if (key == null) {
                throw new NullPointerException("Outlet id must not be null");
              }
              if (name == null) {
                throw new NullPointerException("Outlet name must not be null");
              }
              OutletGroup outletGroup = new OutletGroup(key, name);
              // A new CategoryIconMapper is made for each category. Its iconFor result, with
              // ic_service_pay_bills passed as the second argument, is stored in position.
              outletGroup.position = new CategoryIconMapper().iconFor(outletGroup.key, R.drawable.ic_service_pay_bills);
              return outletGroup;
            })
        .toList()
        .toObservable();
  }
}
