/*
 * Builds TravelViewModel with its dependency chain: a support-service API client, HTML and
 * category mappers combined into a summary mapper, and a summary loader. Any other ViewModel class
 * is rejected.
 */
package app.travel.factory;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.MainApplication;

import app.mission.api.AsidesApi;
import app.auth.tasks.AsideSummaryLoader;
import app.mapper.AsideCategoryMapper;
import app.mapper.AsideMapper;
import app.mapper.AsideSummaryMapper;
import app.travel.viewmodel.TravelViewModel;

public class TravelViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public TravelViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass == TravelViewModel.class) {
            // Requires the Application to be MainApplication; any other type makes the cast throw.
            AsidesApi api = ((MainApplication) application).getClientFactory()
                    .getSupportService();
            AsideMapper htmlMapper = new AsideMapper(application.getResources());
            AsideSummaryMapper asideMapper = new AsideSummaryMapper(new AsideCategoryMapper(), htmlMapper);
            AsideSummaryLoader summary = new AsideSummaryLoader(api, asideMapper);
            //noinspection unchecked
            return (T) new TravelViewModel(application, summary);
        }

        // Only TravelViewModel is supported; asking for any other class fails at creation.
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }

}
