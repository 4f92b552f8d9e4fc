/*
 * Loads aside entries through AsideSummaryLoader, publishes them as LiveData and reports progress
 * as AsideEvent states. filterAsides must run before loadAsides: it stores the excluded key that
 * loadAsides uses to split the results, and it sets the loader's filter. On success, any entry
 * whose accounts contain the excluded key goes to matchedAside, and the remaining entries go to
 * asides. The loader is disposed when the view model is cleared.
 */
package app.entertainment.aside;

import android.app.Application;

import app.auth.model.AccountList;
import app.auth.model.AsideCategory;
import app.auth.model.AuthSession;
import app.auth.tasks.AsideSummaryLoader;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;

import androidx.lifecycle.MutableLiveData;

import java.util.Iterator;
import java.util.List;

public class AsideViewModel extends StateViewModel<AsideViewModel.AsideEvent> {
    
    public final MutableLiveData<List<AuthSession>>  asides;
    public final MutableLiveData<AuthSession>        matchedAside;
    public final AsideSummaryLoader asidesRepository;
    
    /**
     * Key compared against each entry's account keys in loadAsides; it stays null until
     * filterAsides runs, and with null no non-null key matches.
     */
    public String excludedId;

    public MutableLiveData<List<AuthSession>> getAsides() {
        return asides;
    }

    public MutableLiveData<AuthSession> getMatchedAside() {
        return matchedAside;
    }

    public enum AsideEvent {
        ASIDES_LOADING,
        ASIDES_SUCCESS,
        ASIDES_LOADING_FAILED,
    }
    
    
    public AsideViewModel(
            Application application,
            AsideSummaryLoader asidesRepository
    ) {
        super(application);
        
        this.asidesRepository = asidesRepository;
        matchedAside = new MutableLiveData<>();
        asides = new MutableLiveData<>();
    }
    
    public void filterAsides(String excluded, String category) {
    
        this.excludedId = excluded;
    
        // Example: filterAsides("abc", "games") sets the filter to "abc,games"; a null argument is
        // formatted as the text "null".
        asidesRepository.filter = String.format("%s,%s", excluded, category);
    
    }
    
    public void loadAsides() {
        
        setState(
                new AuthState<>(AsideEvent.ASIDES_LOADING)
        );
        
        
        asidesRepository.page = 100;
        // Work runs on the io scheduler and results are observed on the Android main thread, which
        // is why the callbacks can call setValue directly.
        asidesRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<AccountList>() {
            @Override
            public void onSuccess(Result.SuccessResult<AccountList> result) {

                // The success state is set before the lists are published, and it is set even when
                // accounts is null, in which case neither LiveData changes.
                setState(new AuthState<>(AsideEvent.ASIDES_SUCCESS));
    
                List<AuthSession> accounts = result.value.accounts;
    
                if (accounts != null) {
        
                    // The aside carrying the excluded key is published on its own and dropped from the list
                    for (Iterator<AuthSession> iterator = accounts.iterator(); iterator.hasNext(); ) {
        
                        AuthSession next = iterator.next();
                    
                        // The break ends the scan of one entry after its first matching account.
                        // Every matching entry is removed from the list, and if several entries
                        // match, matchedAside ends up holding the last one.
                        for(AsideCategory asideAccount : next.accounts) {
                            if(asideAccount.key.equals(excludedId)) {
                                matchedAside.setValue(next);
                            
                                iterator.remove();
                                break;
                            }
                        }
                    }
        
                    // The list published here is the same list the matched entries were removed
                    // from.
                    asides.setValue(accounts);
                }
            }
            
            @Override
            public void onError(Result.ErrorResult error) {
                
                setState(
                        new AuthState<>(
                                AsideEvent.ASIDES_LOADING_FAILED,
                                error.getCode(),
                                error.getMessage()
                        )
                );
            }
    
        });
        
    }

    @Override
    public void onCleared() {
        // Releases the loader's subscription when the view model is cleared.
        asidesRepository.dispose();
    }
}
