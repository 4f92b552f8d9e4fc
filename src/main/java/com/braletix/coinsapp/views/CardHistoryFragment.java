/*
 * The view is a plain ListView over a string adapter created in onCreateView. loadHistory fetches
 * page 1 into the session's virtual card off the main thread; on success onPostExecute rebuilds
 * every row from card.transactions, sets historyLoaded and calls the listener. The session must
 * hold a virtual card before loadHistory runs, and rows appear only if the view, and so the
 * adapter, exists by the time the load ends.
 */
package com.braletix.coinsapp.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.virtualcards.VirtualCard;
import com.braletix.asia.coinslibrary.virtualcards.VirtualCardTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The virtual card's transaction history: one row per card transaction (date, merchant or
 * description, amount). After each load the listener is told, so the screen can refresh the card.
 */
public class CardHistoryFragment extends Fragment {

    public interface HistoryUpdateListener {
        void onHistoryUpdated();
    }

    /**
     * Set by the hosting screen and called only after a load that succeeded.
     */
    public HistoryUpdateListener historyListener;
    /** True once a history load has succeeded. */
    public boolean historyLoaded;
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // Starts empty; each successful load clears and refills it.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        return list;
    }

    /** Loads the first page of the card's transactions in the background. */
    public void loadHistory() {
        new HistoryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final class HistoryLoader extends AsyncTask<Void, Void, Boolean> {
        /**
         * Taken when the task is built on the main thread; with no activity it is null and the
         * load reports failure.
         */
        final android.content.Context context = getActivity() != null ? getActivity().getApplicationContext() : null;

        @Override
        protected Boolean doInBackground(Void... params) {
            return context != null && AppSession.getInstance().virtualCard.loadTransactions(context, 1);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // A failed load leaves the rows and historyLoaded unchanged and skips the listener.
            if (!ok || !isAdded()) {
                return;
            }
            historyLoaded = true;
            if (adapter != null) {
                VirtualCard card = AppSession.getInstance().virtualCard;
                SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
                // Cleared first so rows from an earlier load are not repeated.
                adapter.clear();
                for (VirtualCardTransaction tx : card.transactions) {
                    // The merchant name is used unless it is null, empty or the text "null"; then
                    // the description is shown.
                    String label = tx.merchantName != null && !tx.merchantName.isEmpty() && !tx.merchantName.equals("null") ? tx.merchantName : tx.description;
                    // A transaction without a date, merchant "Shop", currency "PHP" and amount
                    // 100.50 gives the row "Shop  PHP 100.50".
                    String date = tx.date != null ? format.format(tx.date) + "  " : "";
                    adapter.add(date + label + "  " + tx.transactionCurrency + " " + tx.transactionAmount.toPlainString());
                }
                adapter.notifyDataSetChanged();
            }
            // Called even when there is no adapter yet, so the screen still hears of the load.
            if (historyListener != null) {
                historyListener.onHistoryUpdated();
            }
        }
    }
}
