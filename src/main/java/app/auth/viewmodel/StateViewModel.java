/*
 * Holds the current AuthState in a LiveData that screens observe; subclasses publish each change
 * through setState.
 */
package app.auth.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class StateViewModel<T extends Enum<T>> extends AndroidViewModel {

    public final MutableLiveData<AuthState<T>> state = new MutableLiveData<>();

    public StateViewModel(Application application) {
        super(application);
    }

    public void setState(AuthState<T> newState) {
        // LiveData setValue must run on the main thread, and observers receive only the latest
        // value.
        state.setValue(newState);
    }

    public MutableLiveData<AuthState<T>> getState() {
        return state;
    }

}
