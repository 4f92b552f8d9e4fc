/*
 * Loads user details and switches privacy on or off, reporting each as a PrivacyEvent through
 * setState. Both go through repositories that are cast to their concrete classes, so a
 * UserDetailsRepositoryImpl and a PrivacyRepositoryImpl must be passed in. Each success sets its
 * success state and then publishes the AppSession singleton through result, while errors set only
 * a state. onCleared disposes the tasks of both repositories.
 */
package app.settings.privacy;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.mobile.core.account.AppSession;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.settings.stopchange.UserDetailsRepository;
import app.settings.stopchange.UserDetailsRepositoryImpl;
import androidx.lifecycle.MutableLiveData;

public class PrivacyViewModel extends StateViewModel<PrivacyViewModel.PrivacyEvent> {

    public enum PrivacyEvent {
        UPDATE_PRIVACY_LOADING,
        UPDATE_PRIVACY_SUCCESS,
        UPDATE_PRIVACY_ERROR,
        USER_DETAILS_LOADING,
        USER_DETAILS_SUCCESS,
        USER_DETAILS_ERROR,
    }

    public final UserDetailsRepository userDetailsRepository;
    public final PrivacyRepository privacyRepository;
    /**
     * Set only in onSuccess callbacks, so after a failure observers keep the session published
     * last.
     */
    public final MutableLiveData<AppSession> result;

    public PrivacyViewModel(Application application,
                            UserDetailsRepository userDetailsRepository,
                            PrivacyRepository privacyRepository) {
        super(application);
        this.userDetailsRepository = userDetailsRepository;
        this.privacyRepository = privacyRepository;
        result = new MutableLiveData<>();
    }

    public LiveData<AppSession> getResult() {
        return result;
    }

    /**
     * The repository calls onLoading before its task starts, so USER_DETAILS_LOADING is set during
     * this call.
     */
    public void loadUserDetails() {
        ((UserDetailsRepositoryImpl) userDetailsRepository).fetchUserDetails(new UserDetailsRepository.UserDetailsCallback() {
            @Override
            public void onLoading() {
                setState(new AuthState<>(PrivacyEvent.USER_DETAILS_LOADING));
            }

            @Override
            public void onSuccess() {
                setState(new AuthState<>(PrivacyEvent.USER_DETAILS_SUCCESS));
                result.setValue(AppSession.getInstance());
            }

            @Override
            public void onError() {
                // The repository's callback passes no error details on, so none reach this state
                // from the task.
                setState(new AuthState<>(PrivacyEvent.USER_DETAILS_ERROR, "", ""));
            }
        });
    }

    /**
     * Same flow as enablePrivacy except for the flag: false here, which PrivacyRepositoryImpl
     * copies to isPublic.
     */
    public void disablePrivacy() {
        ((PrivacyRepositoryImpl) privacyRepository).updatePrivacy(false, new PrivacyRepository.PrivacyCallback() {
            @Override
            public void onLoading() {
                setState(new AuthState<>(PrivacyEvent.UPDATE_PRIVACY_LOADING));
            }

            @Override
            public void onSuccess() {
                setState(new AuthState<>(PrivacyEvent.UPDATE_PRIVACY_SUCCESS));
                result.setValue(AppSession.getInstance());
            }

            @Override
            public void onError() {
                // Unlike the user-details error, this state is built without a code or message.
                setState(new AuthState<>(PrivacyEvent.UPDATE_PRIVACY_ERROR));
            }
        });
    }

    public void enablePrivacy() {
        ((PrivacyRepositoryImpl) privacyRepository).updatePrivacy(true, new PrivacyRepository.PrivacyCallback() {
            @Override
            public void onLoading() {
                setState(new AuthState<>(PrivacyEvent.UPDATE_PRIVACY_LOADING));
            }

            @Override
            public void onSuccess() {
                setState(new AuthState<>(PrivacyEvent.UPDATE_PRIVACY_SUCCESS));
                result.setValue(AppSession.getInstance());
            }

            @Override
            public void onError() {
                setState(new AuthState<>(PrivacyEvent.UPDATE_PRIVACY_ERROR));
            }
        });
    }

    /**
     * Disposes the tasks owned by the repositories, reached through the same concrete casts as the
     * other methods.
     */
    @Override
    public void onCleared() {
        ((UserDetailsRepositoryImpl) userDetailsRepository).service.dispose();
        ((PrivacyRepositoryImpl) privacyRepository).service.dispose();
    }
}
