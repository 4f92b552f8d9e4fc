/*
 * Shows one wallet's transaction history, chosen by the "wallet" argument, in a list with
 * pull-to-refresh and a load-more footer. onCreateView picks the wallet from the session and
 * builds a HistoryMerger pager with a BalanceCheckTask loader over it. It also wires list taps to
 * detail screens chosen from each item's type, outlet and payment fields. loadHistory runs the
 * loader off the main thread, and its callback copies the pager's items into the adapter and shows
 * or hides the footer. The loaded flag separates a first load or refresh (spinner, empty state,
 * scroll restore) from load more (footer button label and enabled state).
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.BeepTransactionActivity;
import com.braletix.coinsapp.views.BuyOrderSentActivity;
import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaTransactionDetails;

import app.mobile.core.account.AppSession;
import app.account.BuyOrder;
import app.account.HistoryItem;
import app.account.HistoryMerger;
import app.account.Order;
import app.account.StatusHistoryItem;
import app.account.Transaction;
import app.account.Wallet;
import app.redenvelope.RedEnvelopeRequest;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.exchange.check.BalanceCheckTask;
import app.feed.TransactionListAdapter;
import app.perf.PerfTrace;
import app.redenvelope.api.RedEnvelopeApi;
import fendatia.mapper.RedemptionMapper;
import app.redenvelope.usecase.RedemptionByIdUseCase;
import app.ui.BaseFragment;

import java.util.ArrayList;
import com.devspark.appmsg.AppMsg;

public class PesoBitcoinHistoryFragment extends BaseFragment implements RefreshListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Value of the "wallet" argument. "PBTC" selects the PBTC wallet and later the "p2p" detail
     * mode; anything else uses the BTC wallet.
     */
    public String walletType;

    public SwipeRefreshLayout swipeRefresh;


    public TransactionListAdapter adapter;
    public View footerView;

    /**
     * First visible row restored from saved state. showItems scrolls back to it after a first load
     * or refresh when it is above 0.
     */
    public int scrollPosition = 0;

    /**
     * Gates writing the scroll position in onSaveInstanceState. setRefreshing overwrites it with
     * whatever value it is passed.
     */
    public boolean saveScrollEnabled = true;
    public Button loadMoreButton;
    public ListView transactionList;
    /**
     * False until a first load succeeds, and false again after a pull-to-refresh. It decides
     * whether loadHistory does a full reload or a load more.
     */
    public boolean loaded;
    public TextView emptyListText;


    public Wallet wallet;
    /**
     * Holds the merged history items. The loader is given this instance, and showItems and
     * updateFooter read from it.
     */
    public HistoryMerger pager;
    public BalanceCheckTask historyLoader;

    /**
     * Looks up a red envelope redemption by id when a transaction with a payment type is tapped;
     * it is disposed with the view.
     */
    public RedemptionByIdUseCase presenter;
    public ProgressDialog progressDialog;
    /**
     * Performance trace named after the wallet type. It is started for a first load or refresh and
     * stopped when that load's callback runs.
     */
    public PerfTrace loadTimer;


    @Override
    public void setRefreshing(boolean refreshing) {
        saveScrollEnabled = refreshing;
    }

    @Override
    public boolean isRefreshing() {
        if (swipeRefresh == null) return false;
        return swipeRefresh.isRefreshing();
    }

    @Override
    public boolean isEnabled() {
        return loaded;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        RedEnvelopeApi fendaTiaApi = ((MainApplication) getActivity().getApplication()).getClientFactory().getHelpCenterService();
        presenter = new RedemptionByIdUseCase(fendaTiaApi, new RedemptionMapper());
        // A new view always starts unloaded, so the next loadHistory call takes the full-reload
        // path.
        loaded = false;

        //Swipe refresh layout
        swipeRefresh = v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_light);

        // The "wallet" argument must be present, since equals is called on it directly.
        walletType = getArguments().getString("wallet");
        if(walletType.equals("PBTC")) {
            wallet = AppSession.getInstance().getPbtcWallet();
        } else {
            wallet = AppSession.getInstance().getBtcWallet();
        }

        // The trace name embeds the wallet type, e.g.
        // "WalletTrancactionHistoryScreen.PBTC.LoadTime" for a PBTC wallet.
        loadTimer = PerfTrace.create(String.format("WalletTrancactionHistoryScreen.%s.LoadTime", walletType));
        pager = new HistoryMerger(wallet);
        // The loader gets the same pager that the load callback later reads items from.
        historyLoader = new BalanceCheckTask(getActivity(), wallet, pager);

        //adapter to manage what transactions appear in the list
        adapter = new TransactionListAdapter(getContext());

        transactionList = (ListView) v.findViewById(R.id.transactionList);
        // One light font from the app assets is reused for the empty-list text and the load-more
        // button.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        transactionList.setAdapter(adapter);
        emptyListText = (TextView) v.findViewById(R.id.emptyListText);
        emptyListText.setTypeface(typeface);
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Takes the tapped row from the adapter's item list by position, then branches on
                // its runtime type.
                HistoryItem item = adapter.items.get(position);

                if(item instanceof Transaction) {
                    Transaction tran = (Transaction) item;

                    // A transaction with a payment type opens a redemption lookup instead of a
                    // detail screen. Its shown id is taken from the first usable field among
                    // provider, statusText, method and extra. A provider that is blank or the text
                    // "null" is skipped, and when none applies the existing id is kept.
                    if(tran.paymentType != null) {
                        if(tran.provider != null && !tran.provider.trim().isEmpty() && !tran.provider.equalsIgnoreCase("null")) {
                            tran.paymentType.transactionId = tran.provider;
                        } else if(tran.statusText != null) {
                            tran.paymentType.transactionId = tran.statusText;
                        } else if(tran.method != null) {
                            tran.paymentType.transactionId = tran.method;
                        } else if(tran.extra != null) {
                            tran.paymentType.transactionId = tran.extra;
                        }

                        // Closes any earlier dialog before replacing the reference, so
                        // PesoBitcoinFendaTiaReceiveCallback dismisses the one shown here.
                        if (progressDialog != null && !getActivity().isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = ProgressDialog.show(getContext(), null, "Loading...");
                        // The lookup is keyed by the payment type's title, not by the transaction
                        // id set above.
                        presenter.redEnvelopeId = tran.paymentType.title;
                        presenter.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PesoBitcoinFendaTiaReceiveCallback(PesoBitcoinHistoryFragment.this));

                    } else if(tran.attachmentInfo != null && tran.hasAttachment) {
                        TransactionDetailActivity.launchForWalletEntry(getActivity(), tran, "convert", true, false);
                    } else if(walletType.equals("PBTC")) {
                        TransactionDetailActivity.launchForWalletEntry(getActivity(), tran, "p2p", true, false);
                    } else {
                        TransactionDetailActivity.launchForWalletEntry(getActivity(), tran, "crypto", true, false);
                    }

                } else if(item instanceof StatusHistoryItem) {
                    StatusHistoryItem ohi = (StatusHistoryItem) item;

                    if(ohi instanceof BuyOrder) {
                        BuyOrder order = (BuyOrder) ohi;
                        // A buy order whose payment method id starts with "wu_deposit" opens the
                        // cash-in details screen with a validation request. Other buy orders open
                        // the sent-order screen with new_order false. Both screens receive the
                        // session pin.
                        if(order.paymentMethodInfo.id.startsWith("wu_deposit")) {
                            Intent i_5 = new Intent(getActivity(), TorbeTiaTransactionDetails.class);
                            i_5.putExtra("EXTRA_CASH_IN", order.toValidationRequest());
                            i_5.putExtra("pin", AppSession.getInstance().pin);
                            startActivity(i_5);
                        } else {
                            Intent i_5 = new Intent(getActivity(), BuyOrderSentActivity.class);
                            i_5.putExtra("new_order", false);
                            i_5.putExtra("order", order);
                            i_5.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(i_5, 0);
                        }
                    } else if(ohi instanceof Order) {
                        Order order = (Order) ohi;
                        // Sell orders are tested in this order: bills payment, outlet
                        // "project_ps", "red_envelope", load, a "gaming_pin" prefix,
                        // entertainment, the first withdrawal type, special outlet, and finally
                        // plain "cashout". The first match picks the screen.
                        if(order.isBillsPayment()) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "bills", true, false);
                        } else if(order.outlet.id.equals("project_ps")) {
                            Intent i_6 = new Intent(getContext(), BeepTransactionActivity.class);
                            i_6.putExtra("sellOrder", order);
                            i_6.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(i_6, 0);
                        } else if(order.outlet.id.equals("red_envelope")) {
                            // A red envelope order is opened through a request whose reference is
                            // the order id, flagged as coming from history.
                            RedEnvelopeRequest redEnvelopeRequest = new RedEnvelopeRequest();
                            redEnvelopeRequest.reference = order.orderId;

                            Intent i_7 = new Intent(getActivity(), RedEnvelopeTransactionActivity.class);
                            i_7.putExtra("pin", AppSession.getInstance().pin);
                            i_7.putExtra("redEnvelope", redEnvelopeRequest);
                            i_7.putExtra("fromHistory", true);
                            startActivityForResult(i_7, 0);

                        } else if(order.isLoad()) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "load", true, false);
                        } else if(!TextUtils.isEmpty(order.outlet.id) && order.outlet.id.startsWith("gaming_pin")) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "pelbetec", true, false);
                        } else if(order.outlet.isEntertainment()) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "entertainment", true, false);
                        } else if (order.isBillsPayment()) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "bills", true, false);
                        }else if (order.outlet.id.equals(TransactionDetailActivity.withdrawalTypes[0])) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "mlhuillier", true, false);
                        } else if(order.outlet.isSpecialOutlet()) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "remit", true, false);
                        } else {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "cashout", true, false);
                        }
                    }
                }
            }
        });

        // The footer is inflated once here. updateFooter attaches it to the list only while the
        // pager reports more pages.
        footerView = inflater.inflate(R.layout.footer_load_more, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setTypeface(typeface);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(PesoBitcoinHistoryFragment.this);
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the redemption lookup and the history loader started from this view, then closes a
        // lookup dialog that is still on screen.
        if(presenter != null) {
            presenter.dispose();
        }

        if(historyLoader != null) {
            historyLoader.dispose();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * While refreshing, both the list and the empty text are hidden. Afterwards the empty text
     * shows only when the list adapter reports no rows. Any exception, such as a null view, is
     * swallowed.
     */
    public final void updateEmptyState(boolean refreshing) {
        try {
            if (refreshing) {
                emptyListText.setVisibility(View.INVISIBLE);
                transactionList.setVisibility(View.INVISIBLE);
            } else if (transactionList.getAdapter().getCount() == 0) {
                emptyListText.setVisibility(View.VISIBLE);
                transactionList.setVisibility(View.INVISIBLE);
            } else {
                emptyListText.setVisibility(View.INVISIBLE);
                transactionList.setVisibility(View.VISIBLE);
            }
        } catch (Exception err) {
            //do nothing here
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            loaded = false;
            loadHistory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(saveScrollEnabled) {
            outState.putInt("SCROLL_POSITION", transactionList.getFirstVisiblePosition());
            outState.putInt("ITEMS_VISIBLE", transactionList.getLastVisiblePosition() + 1);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The saved row count is handed to the loader as minCount. scrollPosition is applied later
        // by showItems after a first load.
        if(savedInstanceState != null && savedInstanceState.containsKey("SCROLL_POSITION")) {
            scrollPosition = savedInstanceState.getInt("SCROLL_POSITION");
            historyLoader.minCount = savedInstanceState.getInt("ITEMS_VISIBLE");
        }
    }

    /**
     * Replaces the adapter items and redraws the list. The scroll is queued with post, so it runs
     * after the list has handled the new data, and only when saveScrollPosition is true and a
     * position above 0 is stored.
     */
    public static void showItems(PesoBitcoinHistoryFragment fragment, ArrayList items, boolean saveScrollPosition) {
        fragment.adapter.setItems(items, saveScrollPosition);
        fragment.adapter.notifyDataSetChanged();

        if(saveScrollPosition && fragment.scrollPosition > 0) {
            fragment.transactionList.post(() -> {
                fragment.transactionList.setSelectionFromTop(fragment.scrollPosition, 0);
            });
        }
    }

    /**
     * Used by the footer button. Because loaded is then true, loadHistory takes its load-more
     * path.
     */
    public static void loadMore(PesoBitcoinHistoryFragment fragment) {
        fragment.loadHistory();
    }


    /**
     * Keeps at most one footer. It is added when the pager has more and none is attached, and
     * removed when no more remain.
     */
    public void updateFooter() {
        if(pager.hasMore()) {
            if(transactionList.getFooterViewsCount() == 0) {
                transactionList.addFooterView(footerView);
            }
        } else {
            if(transactionList.getFooterViewsCount() > 0) {
                transactionList.removeFooterView(footerView);
            }
        }
    }

    /**
     * A first load or refresh starts the timer and shows the spinner, and it hides the list and
     * empty text if the adapter is empty. A load more instead disables the footer button and shows
     * a loading label.
     */
    public final void loadHistory() {
        if(!loaded) {
            if(loadTimer != null) {
                loadTimer.start();
            }
            swipeRefresh.setRefreshing(true);
            if(adapter.getCount() == 0) {
                updateEmptyState(true);
            }
        } else {
            loadMoreButton.setText("Loading...");
            loadMoreButton.setEnabled(false);
        }

        // Only walletType changes here; the loader keeps the wallet chosen in onCreateView.
        if(walletType == null) {
            walletType = "BTC,PBTC";
        }

        // firstCheck mirrors loaded: false for a first load or refresh, true for load more.
        historyLoader.firstCheck = loaded;

        historyLoader.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                // The timer is stopped only for a first load or refresh, where it was started, and
                // this happens before the detached check.
                if(!loaded && loadTimer != null) {
                    loadTimer.stop();
                }
                // Returns without touching any views if the fragment was detached while loading.
                if(getActivity() == null) return;

                if(!loaded) {
                    swipeRefresh.setRefreshing(false);
                    // A false result counts as a connection error. loaded stays false, so the next
                    // call repeats a full load.
                    if(result.value) {
                        showItems(PesoBitcoinHistoryFragment.this, pager.getItems(), true);
                        updateFooter();
                        loaded = true;
                        updateEmptyState(false);
                    } else if(getActivity() != null) {
                        AppMsg alert = AppMsg.makeText(getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
                        alert.setLayoutGravity(Gravity.BOTTOM);
                        alert.show();
                    }
                } else {
                    // Load more re-enables the button in every case, and showItems is called with
                    // saveScrollPosition false so the list is not scrolled back.
                    loadMoreButton.setText("Load more");
                    loadMoreButton.setEnabled(true);
                    if(result.value) {
                        showItems(PesoBitcoinHistoryFragment.this, pager.getItems(), false);
                        updateFooter();
                    } else {
                        AppMsg alert = AppMsg.makeText(getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
                        alert.setLayoutGravity(Gravity.BOTTOM);
                        alert.show();
                    }
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                if(!loaded && loadTimer != null) {
                    loadTimer.stop();
                }

                if(getActivity() == null) return;

                // On error the spinner is cleared in both modes, and the footer button is restored
                // only in load-more mode. loaded is left unchanged.
                swipeRefresh.setRefreshing(false);
                if (loaded) {
                    loadMoreButton.setText("Load more");
                    loadMoreButton.setEnabled(true);
                }

                if (getActivity() != null) {
                    AppMsg alert = AppMsg.makeText(getActivity(), "Connection Error", AppMsg.STYLE_ALERT);
                    alert.setLayoutGravity(Gravity.BOTTOM);
                    alert.show();
                }
            }
        });
    }
}
