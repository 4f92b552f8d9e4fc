/*
 * Builds AsideViewModel for a ViewModelProvider, giving it an AsideSummaryLoader. The loader gets
 * the application's support-service API and a mapper chain made of AsideCategoryMapper and an
 * AsideMapper backed by the app resources. Requests for any other class throw a RuntimeException.
 */
package app.entertainment.aside;

import android.app.Application;

import app.auth.tasks.AsideSummaryLoader;
import app.mapper.AsideCategoryMapper;
import app.mapper.AsideMapper;
import app.mapper.AsideSummaryMapper;
import app.mission.api.AsidesApi;

import com.braletix.coinsapp.MainApplication;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AsideViewModelFactory extends ViewModelProvider.AndroidViewModelFactory
{

	public Application application;
	
	public AsideViewModelFactory(Application application) {
		super(application);

		this.application = application;
	}
	
	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {

		if (modelClass == AsideViewModel.class) {

			// This cast requires the Application passed to the constructor to be a
			// MainApplication; otherwise it throws ClassCastException.
			AsidesApi asidesApi = ((MainApplication) application)
					.getClientFactory()
					.getSupportService();

			// The unchecked cast holds because modelClass was just matched exactly to
			// AsideViewModel.
			return (T) new AsideViewModel(
					application,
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
