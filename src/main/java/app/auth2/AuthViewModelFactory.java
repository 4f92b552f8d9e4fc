/*
 * Builds AuthViewModel instances for the lifecycle library, creating one fresh AuthSession and
 * handing it to both the login task and the sign-up task.
 */
package app.auth2;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.auth.AuthSession;
import app.auth.tasks.LoginTask;
import app.auth.tasks.SignUpTask;

public class AuthViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public Application application;

    public AuthViewModelFactory(Application application) {
        super(application);
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any other requested class ends in a RuntimeException naming it; the cast holds because T
        // is AuthViewModel on this branch.
        if (modelClass == AuthViewModel.class) {
            AuthSession signupRequest = new AuthSession();
            return (T) new AuthViewModel(application, new LoginTask(application, signupRequest), new SignUpTask(application, signupRequest));
        }
        throw new RuntimeException("ViewModel not defined: " + modelClass);
    }
}
