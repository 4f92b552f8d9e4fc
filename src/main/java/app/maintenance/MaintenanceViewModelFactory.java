/*
 * Supplies MaintenanceViewModel to a ViewModelProvider. create builds a new ComponentStatusTask
 * for each ViewModel from the Application's client factory, and any other requested class ends in
 * a RuntimeException.
 */
package app.maintenance;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.braletix.coinsapp.MainApplication;

import app.auth.tasks.ComponentStatusTask;
import app.mapper.ComponentStatusMapper;

/**
 * Builds the MaintenanceViewModel with a status-page check on the app's CDN client, as the
 * splash screen's check is built.
 */
public class MaintenanceViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public final Application application;

    public MaintenanceViewModelFactory(Application application) {
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // This is an identity comparison, so a subclass of MaintenanceViewModel is not accepted
        // and falls through to the exception.
        if (modelClass == MaintenanceViewModel.class) {
            // The stored application must be a MainApplication, or this cast throws
            // ClassCastException.
            ComponentStatusTask task = new ComponentStatusTask(
                    ((MainApplication) application).getClientFactory().getCdnService(), new ComponentStatusMapper());
            return (T) new MaintenanceViewModel(application, task);
        }
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }
}
