/*
 * Builds the pay-bills screen view models, taking both network APIs from the MainApplication
 * client factory and wiring each view model to freshly created sources and mappers. The home view
 * model and the outlet selection view model each get their own named load-time trace, and any
 * other class is rejected with an exception.
 */
package app.bills.ui;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.MainApplication;

import app.aside.AsideMapper;
import app.auth.tasks.AsideListLoader;
import app.auth.tasks.FavoriteOrdersPageLoader;
import app.bills.outlets.CategoryOutletsSource;
import app.bills.outlets.OutletCategoriesSource;
import app.bills.ui.home.BillsViewModel;
import app.pelbetec.mapper.ProductDtoMapper;
import app.mapper.OutletMapper;
import app.outlets.select.OutletSelectViewModel;
import app.outlet.api.OutletApi;
import app.mission.api.AsidesApi;
import app.perf.PerfTrace;
import app.bills.outlets.BillerOutletsSource;
import app.util.StringUtil;

public class BillsViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
  public Application application;

  public BillsViewModelFactory(Application application) {
    super(application);
    this.application = application;
  }

  @SuppressWarnings("unchecked") @Override public <T extends ViewModel> T create(Class<T> modelClass) {
    // Both APIs are fetched on every create call, before the class is checked, even when the
    // requested class turns out to be unsupported. The cast means the factory only works when the
    // Application is a MainApplication.
    OutletApi outletApi = ((MainApplication) application).getClientFactory().getNotificationService();
    AsidesApi asideApi = ((MainApplication) application).getClientFactory().getSupportService();

    if (modelClass == BillsViewModel.class) {
      // The fully qualified name separates this resource-based app.mapper.AsideMapper from the
      // imported app.aside.AsideMapper that wraps it.
      app.mapper.AsideMapper resourceMapper = new app.mapper.AsideMapper(application.getResources());
      return (T) new BillsViewModel(
          application,
          new AsideListLoader(asideApi,
              new AsideMapper(resourceMapper),
              "bills"),
          new FavoriteOrdersPageLoader(application),
          new CategoryOutletsSource(outletApi,
              new OutletMapper(new ProductDtoMapper())),
          new OutletCategoriesSource(outletApi),
          PerfTrace.create("PayBillsScreen.ABTest.LoadTime"));
    }
    if (modelClass == OutletSelectViewModel.class) {
      return (T) new OutletSelectViewModel(application,
          new BillerOutletsSource(outletApi, new OutletMapper(new ProductDtoMapper())),
          PerfTrace.create("PayBillsSelectOutletScreen.ABTest.LoadTime"));
    }

    throw new RuntimeException(StringUtil.concat("ViewModel not defined: ", modelClass));
  }
}
