/*
 * Backs the profile screen with several independent loads: user details, support issue topics,
 * stop-change data and verification status. Each load reports progress as a KycState, and retry
 * reruns the load whose error state is current, for three of them. Verification results are copied
 * into the AppSession object and published through profileData, while the account issue topic goes
 * out through accountIssueData. Several sources are held by interface but cast to concrete
 * classes, so the factory must supply those classes.
 */
package app.kyc.ui;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import androidx.lifecycle.MutableLiveData;

import app.mobile.core.account.AppSession;
import app.account.ChangeRequest;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.kyc.domain.VerificationStatusRepository;
import app.settings.stopchange.StopChangeContract;
import app.settings.stopchange.StopChangeRepositoryImpl;
import app.settings.stopchange.UserDetailsRepository;
import app.settings.stopchange.UserDetailsRepositoryImpl;
import app.support.ticket.TicketFieldsRepository;
import app.tree.TreeCallbacks;
import app.tree.TreeItem;

import java.util.List;

public class KycViewModel extends StateViewModel<KycViewModel.KycState> {

    public final TreeCallbacks issueRepository;
    public final StopChangeContract stopChangeSource;
    public final UserDetailsRepository initSource;
    public final MutableLiveData<AppSession> profileData;
    public final MutableLiveData<TreeItem> accountIssueData;
    public final MutableLiveData<ChangeRequest> verificationStatusData;
    public final VerificationStatusRepository kycRepository;

    public KycViewModel(Application application,
                        UserDetailsRepository initSource,
                        StopChangeContract stopChangeSource,
                        TreeCallbacks issueRepository, VerificationStatusRepository kycRepository) {
        super(application);
        this.initSource = initSource;
        this.stopChangeSource = stopChangeSource;
        this.issueRepository = issueRepository;
        this.kycRepository = kycRepository;
        this.profileData = new MutableLiveData<>();
        this.accountIssueData = new MutableLiveData<>();
        this.verificationStatusData = new MutableLiveData<>();
    }

    /**
     * Delegates to the concrete repository, whose loading, error and success callbacks set the
     * INIT states; initSource must be a UserDetailsRepositoryImpl or the cast throws
     * ClassCastException.
     */
    public void initialize() {
        ((UserDetailsRepositoryImpl) initSource).fetchUserDetails(new UserDetailsRepository.UserDetailsCallback() {
            @Override
            public void onLoading() {
                setState(new AuthState<>(KycState.INIT_LOADING));
            }

            @Override
            public void onError() {
                setState(new AuthState<>(KycState.INIT_ERROR));
            }

            @Override
            public void onSuccess() {
                setState(new AuthState<>(KycState.INIT_SUCCESS));
            }
        });
    }

    public LiveData<AppSession> getProfile() {
        return profileData;
    }

    public LiveData<TreeItem> getAccountIssue() {
        return accountIssueData;
    }

    public void loadIssues() {
        ((TicketFieldsRepository) issueRepository).loadTree(new TreeCallbacks.TreeEventListener() {
            @Override
            public void onChildrenChanged(List<TreeItem> items) {
                // A null or empty topic list counts as a failure with a fixed message and no code,
                // and accountIssueData is left untouched.
                if (items == null || items.isEmpty()) {
                    setState(new AuthState<>(KycState.GET_ISSUES_ERROR, null, "Something went wrong."));
                    return;
                }
                setState(new AuthState<>(KycState.GET_ISSUES_SUCCESS));
                // Publish the first account topic, if there is one
                for (TreeItem item : items) {
                    // Only the first item whose key matches is published; if none matches, the
                    // success state is still set but accountIssueData keeps its old value.
                    if (item.key.equals("My Coins.ph Account")) {
                        accountIssueData.setValue(item);
                        break;
                    }
                }
            }

            @Override
            public void onTitleChanged(String topic) {
                // A title change is reported as an issues error, with the topic string as the
                // message.
                setState(new AuthState<>(KycState.GET_ISSUES_ERROR, null, topic));
            }
        });
    }

    /**
     * Hands the repository a callback that holds this view model; stopChangeSource must be a
     * StopChangeRepositoryImpl for the cast to succeed.
     */
    public void loadStopChange() {
        ((StopChangeRepositoryImpl) stopChangeSource).loadStopChange(new StopChangeCallbackImpl(this) {

        });
    }

    public MutableLiveData<ChangeRequest> getVerificationStatus() {
        return verificationStatusData;
    }

    public void loadVerificationStatus() {
        setState(new AuthState<>(KycState.GET_VERIFICATION_STATUS_LOADING));
        // The fetch runs on the io scheduler and the callback on the main thread, which is what
        // allows the LiveData setValue call inside it.
        kycRepository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<VerificationStatus>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<VerificationStatus>> result) {
                // SUCCESS is set before the session fields are filled and before profileData is
                // updated.
                setState(new AuthState<>(KycState.GET_VERIFICATION_STATUS_SUCCESS));
                AppSession session = AppSession.getInstance();
                // Each item is routed by type: selfie fills cachedHistory, cachedRates and
                // cachedTags; identity fills cachedTransactions, cachedLimits and cachedIds;
                // address fills cachedBalances, cachedMeta and cachedNames. Items with a null type
                // or status, or any other type, are skipped, and a later item of the same type
                // overwrites an earlier one.
                for (VerificationStatus item : result.value) {
                    String type = item.getType();
                    String status = item.getStatus();
                    // Requirement tags are copied only when present: a selfie item with status s
                    // and no requirements sets cachedHistory to s and cachedRates to its flag, but
                    // keeps the cachedTags from an earlier load.
                    String[] tags = item.getRequirements() != null ? item.getRequirements().currentlyDue : null;
                    if (type != null && status != null) {
                        if (type.equals("selfie")) {
                            session.cachedHistory = status;
                            session.cachedRates = item.getFlag();
                            if (tags != null) {
                                session.cachedTags = tags;
                            }
                        } else if (type.equals("identity")) {
                            session.cachedTransactions = status;
                            session.cachedLimits = item.getFlag();
                            if (tags != null) {
                                session.cachedIds = tags;
                            }
                        } else if (type.equals("address")) {
                            session.cachedBalances = status;
                            session.cachedMeta = item.getFlag();
                            if (tags != null) {
                                session.cachedNames = tags;
                            }
                        }
                    }
                }
                // The AppSession from getInstance is published after the loop, even when no item
                // matched.
                profileData.setValue(session);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(KycState.GET_VERIFICATION_STATUS_ERROR));
            }
        });
    }

    public void retry() {
        // Only the INIT, GET_ISSUES and GET_VERIFICATION_STATUS error states trigger a reload;
        // after GET_ISSUES_ERROR, for example, it calls loadIssues again, and any other current
        // state makes retry do nothing.
        if (getState().getValue().status.equals(KycState.INIT_ERROR)) {
            initialize();
        } else if (getState().getValue().status.equals(KycState.GET_ISSUES_ERROR)) {
            loadIssues();
        } else if (getState().getValue().status.equals(KycState.GET_VERIFICATION_STATUS_ERROR)) {
            loadVerificationStatus();
        }
    }

    @Override
    public void onCleared() {
        ((UserDetailsRepositoryImpl) this.initSource).service.dispose();
        ((TicketFieldsRepository) this.issueRepository).ticketFieldLoader.dispose();
        ((StopChangeRepositoryImpl) this.stopChangeSource).service.dispose();
        // The three sources above are disposed through the same concrete-class casts used when
        // loading, then the verification repository is disposed.
        kycRepository.dispose();
    }

    public enum KycState {
        INIT_LOADING,
        INIT_SUCCESS,
        INIT_ERROR,
        GET_ISSUES_LOADING,
        GET_ISSUES_ERROR,
        GET_ISSUES_SUCCESS,
        GET_STOP_CHANGE_LOADING,
        GET_STOP_CHANGE_SUCCESS,
        GET_STOP_CHANGE_ERROR,
        GET_VERIFICATION_STATUS_LOADING,
        GET_VERIFICATION_STATUS_SUCCESS,
        GET_VERIFICATION_STATUS_ERROR
    }

    /**
     * The callback StopChangeRepositoryImpl expects: it reports the result to kycViewModel.
     */
    public static class StopChangeCallbackImpl implements StopChangeContract.StopChangeCallback {
        public final KycViewModel kycViewModel;

        public StopChangeCallbackImpl(KycViewModel kycViewModel) {
            this.kycViewModel = kycViewModel;
        }
    }
}
