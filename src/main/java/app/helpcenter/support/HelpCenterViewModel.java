/*
 * Loads four data sets for the help center screen (recent history, open Zendesk requests,
 * suggested articles and game-credit outlets) plus an auth token. Each result goes into its own
 * LiveData, and outcomes are reported as ViewEvent values through setState. History and outlet
 * loads run as RxJava callables on the io scheduler and deliver on the main thread, and their
 * subscriptions share the CompositeDisposable. Requests and articles arrive through Zendesk
 * provider callbacks, and the token comes from UserTokenRequest. No load method calls another, so
 * callers choose the order, for example obtaining a token before passing one to
 * loadRecentTransactions.
 */
package app.helpcenter.support;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.mobile.core.account.AppSession;
import app.account.HistoryItem;
import app.account.HistoryMerger;
import app.account.Order;
import app.account.Transaction;
import app.model.outlet.Outlet;
import app.model.outlet.OutletRepository;
import app.base.task.Result;
import app.base.task.ResultCallback;
import fingerprint.cookie.ErrorLogger;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import app.helpcenter.zendesk.HelpCenterUpdates;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import zendesk.support.ListArticleQuery;
import zendesk.support.Request;
import zendesk.support.RequestStatus;
import zendesk.support.RequestUpdates;
import zendesk.support.SearchArticle;
import zendesk.support.Support;

public class HelpCenterViewModel extends StateViewModel<HelpCenterViewModel.ViewEvent> {
    /**
     * Holds at most five open requests, with those whose update is visible placed first.
     */
    final public MutableLiveData<List<OpenRequestItem>> activeMessages;
    final public MutableLiveData<List<SearchArticle>> suggestedTopics;
    /**
     * Holds at most five history items, filtered as described in loadRecentTransactions.
     */
    final public MutableLiveData<List<HistoryItem>> recentTransactions;
    final public MutableLiveData<String> token;
    /**
     * Receives the order given to loadGameCreditOutlets once its cancelled flag has been set.
     */
    public final MutableLiveData<Order> gameCreditOutlet;
    final public UserTokenRequest tokenRepository;
    public Support support;
    public OutletRepository gameCreditRepository;

    /**
     * Holds the subscriptions of the two Rx loads and is disposed in onCleared. Under RxJava
     * rules, a subscription added after that is disposed at once.
     */
    final public CompositeDisposable compositeDisposable;
    /**
     * Declared as HelpCenterCallbacks, but loadActiveMessages casts it to HelpCenterUpdates.
     */
    public HelpCenterCallbacks requestConverter;

    public HelpCenterViewModel(Application application, Support support,
                               CompositeDisposable compositeDisposable, OutletRepository outletRepository,
                               UserTokenRequest tokenRepository, HelpCenterCallbacks converter) {
        super(application);
        this.support = support;
        this.gameCreditRepository=outletRepository;
        this.tokenRepository = tokenRepository;

        this.activeMessages = new MutableLiveData<>();
        this.suggestedTopics = new MutableLiveData<>();
        this.recentTransactions = new MutableLiveData<>();
        this.token = new MutableLiveData<>();
        this.gameCreditOutlet = new MutableLiveData<>();

        this.compositeDisposable = compositeDisposable;
        this.requestConverter = converter;
    }

    /**
     * The callable returns true only when the token is non-null and the fetch, the order load and
     * the merge all succeed. A null token therefore reports RECENT_TRANSACTIONS_LOAD_ERROR without
     * fetching anything.
     */
    public void loadRecentTransactions(final String token, final HistoryMerger historyMerger) {
        Disposable loadRecentTx = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean success = false;
                if (token != null) {
                    boolean merged = false;
                    // The orders are loaded from the last transaction date, which is read after
                    // this fetch, so the fetch must come first.
                    if (historyMerger.transactions.fetchTransactions("BTC,PBTC,ETH,BCH,XRP",
                            "exchange,transfer,route")) {

                        Date date = historyMerger.getLastTransactionDate();
                        if (historyMerger.orders.loadOrders(date)) {
                            merged = historyMerger.mergeHistory();
                        }
                    }
                    if (merged) {
                        success = true;
                    }
                }
                return success;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(value -> {
                // This runs on the main thread, which is why setValue can be used instead of
                // postValue.
                if(value){
                    List<HistoryItem> sublist = new ArrayList<>();
                    // Walks the merged items in order and stops once five have been kept. For
                    // example, if items 2 and 4 are transactions with a confirmation code, items
                    // 1, 3, 5, 6 and 7 are kept.
                    for(int i = 0 ; i< historyMerger.getItems().size()
                            && sublist.size()<5 ; i++){
                        HistoryItem item = historyMerger.getItems().get(i);
                        // A transaction is kept only if it has no confirmation code, no payment
                        // code and no attachment. Items that are not transactions are always kept.
                        if (item instanceof Transaction) {
                            Transaction tx = (Transaction) item;
                            boolean hasAttachment = false;
                            // The hasAttachment flag is only trusted when attachmentInfo is
                            // present; otherwise the transaction counts as having no attachment.
                            if (tx.attachmentInfo!=null)
                                hasAttachment = tx.hasAttachment;
                            if (TextUtils.isEmpty(tx.confirmationCode) && TextUtils.isEmpty(tx.paymentCode) && !hasAttachment) {
                                sublist.add(item);
                            }
                        } else {
                            sublist.add(item);
                        }
                    }
                    recentTransactions.setValue(sublist);
                    setState(new AuthState<>(ViewEvent.RECENT_TRANSACTIONS_LOAD_SUCCESS));
                }else{
                    setState(new AuthState<>(ViewEvent.RECENT_TRANSACTIONS_LOAD_ERROR));
                }
        });
        compositeDisposable.add(loadRecentTx);
    }

    public LiveData<List<OpenRequestItem>> getActiveMessages() {
        return activeMessages;
    }

    public MutableLiveData<List<HistoryItem>> getRecentTransactions() {
        return recentTransactions;
    }

    public MutableLiveData<Order> getGameCreditOutlet() {
        return gameCreditOutlet;
    }

    public MutableLiveData<List<SearchArticle>> getSuggestedTopics() {
        return suggestedTopics;
    }

    public MutableLiveData<String> getToken() {
        return token;
    }

    /**
     * Publishes the token on success. A failure is logged and then reported as an error for both
     * the active-messages and the suggested-topics sections, in that order.
     */
    public void loadToken(){
        tokenRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<String> request) {
                        token.setValue(request.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult failure) {
                        ErrorLogger.log(new Exception("Failed to load token: " + failure.getMessage()));
                        setState(new AuthState<>(ViewEvent.ACTIVE_MESSAGES_LOAD_ERROR));
                        setState(new AuthState<>(ViewEvent.SUGGESTED_TOPICS_LOAD_ERROR));
                    }
                });
    }

    /**
     * Emits no event at all when the Zendesk provider or its request provider is null.
     */
    public void loadActiveMessages(){
        if (support.provider() != null && support.provider().requestProvider() != null) {
            // The status filter joins five statuses with commas and ends with a trailing comma.
            String statuses = RequestStatus.New + "," + RequestStatus.Open + "," + RequestStatus.Pending + "," +
                    RequestStatus.Hold + "," + RequestStatus.Solved + ",";
            support.provider().requestProvider().getRequests(statuses, new com.zendesk.service.ZendeskCallback<List<Request>>() {
                @Override
                public void onError(com.zendesk.service.ErrorResponse error) {
                    setState(new AuthState<>(ViewEvent.ACTIVE_MESSAGES_LOAD_ERROR));
                }

                @Override
                public void onSuccess(List<Request> stringResponse) {
                    // A null list is reported the same way as a request error.
                    if (null == stringResponse) {
                        setState(new AuthState<>(ViewEvent.ACTIVE_MESSAGES_LOAD_ERROR));
                        return;
                    }

                    final int MAX_COUNT = 5;
                    int actualSize = stringResponse.size();
                    // Keeps the first five requests in server order. For example, 8 requests keep
                    // indices 0 to 4, and 3 requests keep all 3. subList returns a view of the
                    // response list, not a copy.
                    List<Request> sublist = stringResponse.subList(0, actualSize < MAX_COUNT ? stringResponse.size() : MAX_COUNT);
                    List<OpenRequestItem> requestList = new ArrayList<>();
                    // requestConverter must be a HelpCenterUpdates, or these casts throw
                    // ClassCastException.
                    RequestUpdates updates = ((HelpCenterUpdates) requestConverter).collectUpdates(sublist);
                    for (Request request : sublist) {
                        // Each request is checked against the updates collected once for the whole
                        // sublist.
                        boolean hasUpdate = ((HelpCenterUpdates) requestConverter).hasUpdateFor(updates, request.getId());
                        requestList.add(new OpenRequestItem(request, hasUpdate));
                    }
                    // Collections.sort is stable, so requests with a visible update move to the
                    // front while each group keeps its server order.
                    Collections.sort(requestList, new Comparator<OpenRequestItem>() {
                        @Override
                        public int compare(OpenRequestItem rd1, OpenRequestItem rd2) {
                            if (rd1.isUpdateVisible() == rd2.isUpdateVisible()) {
                                return 0;
                            } else if (rd1.isUpdateVisible()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                    activeMessages.setValue(requestList);
                    setState(new AuthState<>(ViewEvent.ACTIVE_MESSAGES_LOAD_SUCCESS));
                }
            });
        }
    }

    /**
     * Lists articles labelled "suggested" and publishes the response unchanged, without a null
     * check. Emits no event when the help center provider is null.
     */
    public void loadSuggestedTopics(){
        if (support.provider() != null && support.provider().helpCenterProvider() != null) {
            ListArticleQuery query = new ListArticleQuery();
            query.setLabelNames("suggested");
            support.provider().helpCenterProvider().listArticles(query, new com.zendesk.service.ZendeskCallback<List<SearchArticle>>() {
                @Override
                public void onError(com.zendesk.service.ErrorResponse error) {
                    setState(new AuthState<>(ViewEvent.SUGGESTED_TOPICS_LOAD_ERROR));
                }

                @Override
                public void onSuccess(List<SearchArticle> stringResponse) {
                    suggestedTopics.setValue(stringResponse);
                    setState(new AuthState<>(ViewEvent.SUGGESTED_TOPICS_LOAD_SUCCESS));
                }
            });
        }
    }

    /**
     * Disposing here cancels the pending Rx loads, so their main-thread handlers no longer run.
     * The token request is disposed as well.
     */
    @Override
    public void onCleared() {
        compositeDisposable.dispose();
        tokenRepository.dispose();
    }

    /**
     * Emits LOADING first, then loads the outlets off the main thread. On success, order.cancelled
     * becomes true if any loaded outlet has the same name as order.outlet, and the order is
     * published. A false result or a thrown exception emits the error event.
     */
    public void loadGameCreditOutlets(Order order, Context context){
        setState(new AuthState<>(ViewEvent.LOAD_GAME_CREDIT_OUTLETS_LOADING));
        Observable<Boolean> loadGameCartListTx = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
            // the country code is looked up, but outlets are always loaded for "PH"
            AppSession.getInstance().getCountryCode();
            return gameCreditRepository.loadOutlets(context, "game_credits_android_v2", "PH");
            }
        });

        Disposable operation = loadGameCartListTx.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(value -> {
                if(value){
                    // The success event is sent after order.cancelled is set and the order is
                    // published.
                        boolean hasCancelled = false;
                        // Outlets are matched by name only. For example, loaded outlets A and B
                        // with an order outlet named B set cancelled to true.
                        for(Outlet outlet: gameCreditRepository.outlets){
                            if(outlet.name.equals(order.outlet.name)){
                                hasCancelled=true;
                                break;
                            }
                        }
                    order.cancelled = hasCancelled;
                    gameCreditOutlet.setValue(order);
                    setState(new AuthState<>(ViewEvent.LOAD_GAME_CREDIT_OUTLETS_SUCCESS));
                }else{
                    setState(new AuthState<>(ViewEvent.LOAD_GAME_CREDIT_OUTLETS_ERROR));
                }
        }, throwable -> setState(new AuthState<>(ViewEvent.LOAD_GAME_CREDIT_OUTLETS_ERROR)));

        compositeDisposable.add(operation);
    }


    /**
     * Each load reports through these values wrapped in AuthState and passed to setState.
     */
    public enum ViewEvent {
        ACTIVE_MESSAGES_LOAD_SUCCESS,
        ACTIVE_MESSAGES_LOAD_ERROR,
        SUGGESTED_TOPICS_LOAD_SUCCESS,
        SUGGESTED_TOPICS_LOAD_ERROR,
        RECENT_TRANSACTIONS_LOAD_SUCCESS,
        RECENT_TRANSACTIONS_LOAD_ONGOING,
        RECENT_TRANSACTIONS_LOAD_ERROR,
        LOAD_GAME_CREDIT_OUTLETS_LOADING,
        LOAD_GAME_CREDIT_OUTLETS_ERROR,
        LOAD_GAME_CREDIT_OUTLETS_SUCCESS,
    }

}
