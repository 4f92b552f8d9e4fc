/*
 * Builds ListingViewModel with three loaders. Outlet details come from the notification-service
 * API, entertainment outlet groups from the article-service API and asides from the
 * support-service API. The first two loaders share one OutletMapper. Any other requested class
 * throws a RuntimeException.
 */
package app.entertainment.listing.factory;

import android.app.Application;

import app.auth.tasks.AsideSummaryLoader;
import app.cashout.network.CashOutApi;
import app.cashout.outlets.usecase.CashOutOutletsLoader;
import app.entertainment.listing.viewmodel.ListingViewModel;
import app.pelbetec.mapper.ProductDtoMapper;
import app.mapper.AsideCategoryMapper;
import app.mapper.AsideMapper;
import app.mapper.AsideSummaryMapper;
import app.mapper.OutletMapper;
import app.mission.api.AsidesApi;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ListingViewModelFactory extends ViewModelProvider.AndroidViewModelFactory
{

	public Application application;
	
	public ListingViewModelFactory(Application application) {
		super(application);
		this.application = application;
	}
	
	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		
		// Both APIs are fetched before the class check, so an unsupported class still casts the
		// application to MainApplication and calls its client factory before the exception is
		// thrown.
		CashOutApi cashOutApi = ((MainApplication) application).getClientFactory().getArticleService();
		
		OutletApi outletApi = ((MainApplication)application).getClientFactory().getNotificationService();
		
		if (modelClass == ListingViewModel.class) {

			AsidesApi asidesApi = ((MainApplication) application)
					.getClientFactory()
					.getSupportService();

			// One OutletMapper instance is shared by the outlet-details use case and the
			// outlet-groups loader.
			OutletMapper outletMapper = new OutletMapper(
					new ProductDtoMapper()
			);

			// The unchecked cast holds because modelClass was just matched exactly to
			// ListingViewModel.
			return (T) new ListingViewModel(
					application,
					new OutletDetailsUseCase(
						outletApi,
							outletMapper
					),
					new CashOutOutletsLoader(
							cashOutApi,
							outletMapper
					),
					new AsideSummaryLoader(
							asidesApi,
							new AsideSummaryMapper(
									new AsideCategoryMapper(),
									new AsideMapper(application.getResources())
							)
					)
			);
		}
		
		throw new RuntimeException("ViewModel not defined: " + modelClass);
	}

}
