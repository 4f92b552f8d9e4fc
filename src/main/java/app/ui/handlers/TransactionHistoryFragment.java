/*
 * Shows one currency's wallet history in a swipe-refresh ListView and routes item taps to detail
 * screens. onCreateView builds everything the other methods rely on: the wallet from AppSession, a
 * shared cachedItems map, the refresh and load-more tasks, the adapter and a detached load-more
 * footer. loadMore, onRefresh and the list updates therefore need it to have run first. A swipe
 * runs refreshTask with HistoryRefreshCallback. The footer button runs loadMoreTask with
 * LoadMoreCallback, which calls back into updateList, updateEmptyState and updateFooter. Scroll
 * position is saved with the instance state and reapplied by updateList.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asia.coins.mobile.R;

import com.braletix.coinsapp.MainApplication;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.views.BuyOrderSentActivity;
import com.braletix.coinsapp.views.RedEnvelopeTransactionActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaTransactionDetails;

import app.feed.TransactionListAdapter;
import fendatia.mapper.RedemptionMapper;
import app.redenvelope.usecase.RedemptionByIdUseCase;
import app.auth.tasks.CryptoWalletSyncTask;
import app.auth.tasks.WalletHistoryTask;
import app.perf.PerfTrace;
import app.mobile.core.account.AppSession;
import app.account.BuyOrder;
import app.account.HistoryItem;
import app.account.HistoryMerger;
import app.account.Order;
import app.account.StatusHistoryItem;
import app.account.Transaction;
import app.account.Wallet;
import app.redenvelope.RedEnvelopeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransactionHistoryFragment extends Fragment implements
        RefreshListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The three tasks are created once in onCreateView and reused for every refresh, load-more and
     * envelope lookup.
     */
    public WalletHistoryTask refreshTask;
    public CryptoWalletSyncTask loadMoreTask;
    public RedemptionByIdUseCase detailTask;

    public ProgressDialog progressDialog;
    /**
     * history is the AppSession wallet for the fragment's currency, and both tasks and the pager
     * receive this same object.
     */
    public Wallet history;
    public HistoryMerger pager;

    public ListView listView;
    public TransactionListAdapter adapter;

    public View footerView;
    public Button loadMoreButton;
    public TextView emptyListText;

    public boolean loading;
    /**
     * scrollPosition and visibleItems start at 0 and are refilled from saved state in
     * onViewStateRestored.
     */
    public int scrollPosition = 0;
    public int visibleItems = 0;
    /**
     * saveScroll starts true and is overwritten by setRefreshing; while it is false,
     * onSaveInstanceState writes no scroll keys.
     */
    public boolean saveScroll = true;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Orders keyed by confirmation code. The map is created empty in onCreateView and handed to
     * both tasks, and LoadMoreCallback reads it to replace matching transactions.
     */
    public Map<String, Order> cachedItems;

    public TransactionHistoryFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        loading = false;

        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorScheme(
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_light
        );

        // The fragment needs an arguments bundle holding a currency string; with no bundle,
        // getArguments returns null and this line throws.
        String currency = getArguments().getString("currency");
        history = AppSession.getInstance().getWallet(currency);
        cachedItems = new HashMap<>();

        // For example, currency BTC gives the trace name
        // WalletTrancactionHistoryScreen.BTC.LoadTime.
        PerfTrace.create(String.format("WalletTrancactionHistoryScreen.%s.LoadTime", currency));

        // Both tasks get the same cachedItems map and history wallet, so they share these objects
        // with each other and with LoadMoreCallback.
        refreshTask = new WalletHistoryTask(getActivity(), currency, cachedItems, history);
        loadMoreTask = new CryptoWalletSyncTask(getActivity(), cachedItems, history);
        detailTask = new RedemptionByIdUseCase(((MainApplication)getActivity().getApplication()).getClientFactory().getHelpCenterService(), new RedemptionMapper());
        pager = new HistoryMerger(history);

        adapter = new TransactionListAdapter(getContext());
        listView = (ListView) rootView.findViewById(R.id.transactionList);
        // One light typeface from the app assets is applied to the empty-list text and to the
        // load-more button.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto" + "-Light.ttf");
        listView.setAdapter(adapter);
        emptyListText = (TextView) rootView.findViewById(R.id.emptyListText);
        emptyListText.setTypeface(typeface);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryItem item = adapter.items.get(position);
                if (item instanceof Transaction) {
                    Transaction transaction = (Transaction) item;
                    // A Transaction with a paymentType gets its transactionId filled in, and
                    // detailTask is then run using paymentType.title as the id. A Transaction
                    // without one opens the detail screen directly.
                    if (transaction.paymentType != null) {
                        // transactionId comes from the first usable field: provider if it is
                        // non-blank and not the text null in any letter case, else statusText,
                        // else method, else extra. If all of these are null, it is left as it was.
                        // Example: a provider of spaces with statusText X gives X.
                        if (transaction.provider != null
                                && !transaction.provider.trim().isEmpty()
                                && !transaction.provider.equalsIgnoreCase("null")){

                            transaction.paymentType.transactionId = transaction.provider;

                        } else if (transaction.statusText != null) {
                            transaction.paymentType.transactionId = transaction.statusText;

                        } else if (transaction.method != null) {
                            transaction.paymentType.transactionId = transaction.method;

                        } else if (transaction.extra != null) {
                            transaction.paymentType.transactionId = transaction.extra;
                        }

                        String redEnvelopeId = transaction.paymentType.title;

                        // A dialog still showing from an earlier tap is closed before a new one
                        // replaces the field, so the fragment never loses track of a visible
                        // loading dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = ProgressDialog.show(getContext(), null, "Loading...");
                        // The id is set on the shared task object just before execute, so each tap
                        // overwrites the previous tap's id.
                        detailTask.redEnvelopeId = redEnvelopeId;
                        detailTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new FendaTiaReceiveCallback(TransactionHistoryFragment.this));
                    } else if (transaction.attachmentInfo != null && transaction.hasAttachment) {
                        TransactionDetailActivity.launchForWalletEntry(getActivity(), transaction, "convert", true, false);
                    } else {
                        TransactionDetailActivity.launchForWalletEntry(getActivity(), transaction, "crypto", true, false);
                    }
                } else if (item instanceof StatusHistoryItem) {
                    StatusHistoryItem transfer = (StatusHistoryItem) item;
                    if (transfer instanceof BuyOrder) {
                        BuyOrder buyOrder = (BuyOrder) transfer;
                        // Buy orders whose payment method id starts with wu_deposit open
                        // TorbeTiaTransactionDetails with a validation request. All other buy
                        // orders open BuyOrderSentActivity as an existing order.
                        if (buyOrder.paymentMethodInfo.id.startsWith("wu_deposit")) {
                            Intent intent = new Intent(getActivity(), TorbeTiaTransactionDetails.class);
                            intent.putExtra("EXTRA_CASH_IN", buyOrder.toValidationRequest());
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), BuyOrderSentActivity.class);
                            intent.putExtra("new_order", false);
                            intent.putExtra("order", buyOrder);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            startActivityForResult(intent, 0);
                        }
                    } else if (transfer instanceof Order) {
                        Order order = (Order) transfer;
                        // Orders are matched by outlet id in this order, and the first match wins:
                        // the bills_payment prefix, exact red_envelope, the load, gaming_pin and
                        // entertainment prefixes, isBillsPayment, the first withdrawal type, and
                        // finally cashout. Example: an id starting with gaming_pin opens in
                        // pelbetec mode even if isBillsPayment would also hold.
                        if (order.outlet.id.startsWith("bills_payment")) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "bills", true, false);
                        } else if (order.outlet.id.equals("red_envelope")) {
                            // Only the order id is passed, as the envelope reference, and
                            // fromHistory is set to true.
                            RedEnvelopeRequest redEnvelope = new RedEnvelopeRequest();
                            redEnvelope.reference = order.orderId;

                            Intent intent = new Intent(getActivity(), RedEnvelopeTransactionActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            intent.putExtra("redEnvelope", redEnvelope);
                            intent.putExtra("fromHistory", true);
                            startActivityForResult(intent, 0);
                        } else if (order.outlet.id.startsWith("load")) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "load", true, false);
                        } else if (order.outlet.id.startsWith("gaming_pin")) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "pelbetec", true, false);
                        } else if (order.outlet.id.startsWith("entertainment")) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "entertainment", true, false);
                        } else if (order.isBillsPayment()) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "bills", true, false);
                        } else if (order.outlet.id.equals(TransactionDetailActivity.withdrawalTypes[0])) {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "mlhuillier", true, false);
                        } else {
                            TransactionDetailActivity.launchForSellOrder(getActivity(), order, "cashout", true, false);
                        }
                    }
                }
            }

        });
        // The footer is inflated without a parent and is attached to the list only by
        // updateFooter.
        footerView = inflater.inflate(R.layout.footer_load_more, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setTypeface(typeface);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore(TransactionHistoryFragment.this);
            }
        });
        return rootView;
    }

    /**
     * The button shows Loading... and is disabled, so it cannot be tapped again until
     * LoadMoreCallback.onSuccess re-enables it.
     */
    public static void loadMore(TransactionHistoryFragment fragment) {
        fragment.loadMoreButton.setText("Loading...");
        fragment.loadMoreButton.setEnabled(false);
        fragment.loadMoreTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new LoadMoreCallback(fragment));
    }

    @Override
    public void onRefresh() {
        // A detached fragment ignores the swipe. If the adapter is empty, both the list and the
        // empty text are hidden while the refresh runs.
        if (getActivity() != null) {
            refreshLayout.setRefreshing(true);
            if (adapter.getCount() == 0) {
                updateEmptyState(true);
            }
            refreshTask.execute(Schedulers.io(), AndroidSchedulers.mainThread(), new HistoryRefreshCallback(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (saveScroll) {
            // Example: if the first visible row is 4 and the last visible row is 11, this stores
            // SCROLL_POSITION 4 and ITEMS_VISIBLE 12, the number of rows up to the last visible
            // one.
            int position = listView.getFirstVisiblePosition();
            outState.putInt("SCROLL_POSITION", position);
            outState.putInt("ITEMS_VISIBLE", listView.getLastVisiblePosition() + 1);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a state holding SCROLL_POSITION updates the fields, so a fresh start keeps both at
        // 0. ITEMS_VISIBLE is read under the same check.
        if (savedInstanceState != null && savedInstanceState.containsKey("SCROLL_POSITION")) {
            scrollPosition = savedInstanceState.getInt("SCROLL_POSITION");
            visibleItems = savedInstanceState.getInt("ITEMS_VISIBLE");
        }
    }

    @Override
    public boolean isEnabled() {
        return loading;
    }

    @Override
    public void setRefreshing(final boolean isRefreshing) {
        // The refreshing flag is stored as saveScroll, which decides whether onSaveInstanceState
        // writes the scroll keys.
        saveScroll = isRefreshing;
    }

    @Override
    public boolean isRefreshing() {
        // Before onCreateView the layout is null, so the fragment reports that it is not
        // refreshing.
        if (refreshLayout == null) {
            return false;
        }
        return refreshLayout.isRefreshing();
    }

    /**
     * There are three outcomes. Loading hides both views, a finished load with zero adapter rows
     * shows only the empty text, and otherwise only the list shows. Any exception is caught and
     * ignored, so a failure here never reaches the caller.
     */
    public final void updateEmptyState(boolean isLoading) {
        try {
            if (isLoading) {
                emptyListText.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else if (listView.getAdapter().getCount() == 0) {
                emptyListText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                emptyListText.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the adapter's items and redraws the list. When mergePending is true and a saved
     * position above 0 exists, the jump is posted so it runs after the list lays out the new rows.
     * Example: scrollPosition 7 puts row 7 at the top edge.
     */
    public static void updateList(TransactionHistoryFragment fragment, ArrayList refreshedItems, boolean mergePending) {
        fragment.adapter.setItems(refreshedItems, mergePending);
        fragment.adapter.notifyDataSetChanged();

        if (mergePending && fragment.scrollPosition > 0) {
            fragment.listView.post(() -> fragment.listView.setSelectionFromTop(fragment.scrollPosition, 0));
        }
    }

    public void updateFooter() {
        // The footer is shown while the pager reports more pages and removed otherwise. Checking
        // the footer count first keeps it from being added twice or removed when it is absent.
        if (pager.hasMore()) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        } else {
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        }
    }
}
