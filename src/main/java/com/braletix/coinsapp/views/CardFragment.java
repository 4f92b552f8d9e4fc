package com.braletix.coinsapp.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.virtualcards.VirtualCard;

/**
 * The virtual card itself: name on card, masked number, available balance and status of the
 * session's card. It loads the card when shown and on reload; the listener hears of each load
 * asked for with notify, so the screen can switch between the setup and the history view.
 */
public class CardFragment extends Fragment {

    public interface CardLoadedListener {
        void onCardLoaded();
    }

    public CardLoadedListener cardListener;
    public CardView cardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cardView = new CardView(inflater.getContext());
        cardView.refresh();
        return cardView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload(true);
    }

    /**
     * Loads the session's card from the server in the background, then refreshes the card view.
     * With notify the listener is told once the load has succeeded.
     */
    public void reload(boolean notify) {
        new CardLoader(notify).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final class CardLoader extends AsyncTask<Void, Void, Boolean> {
        final Context context = getActivity() != null ? getActivity().getApplicationContext() : null;
        final boolean notify;

        CardLoader(boolean notify) {
            this.notify = notify;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return context != null && AppSession.getInstance().loadVirtualCard(context);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (!isAdded()) {
                return;
            }
            if (cardView != null) {
                cardView.refresh();
            }
            if (ok && notify && cardListener != null) {
                cardListener.onCardLoaded();
            }
        }
    }

    /**
     * Shows the session's card; only the last four digits of the number are shown.
     */
    public static class CardView extends LinearLayout {
        public final TextView nameText;
        public final TextView numberText;
        public final TextView balanceText;
        public final TextView statusText;

        public CardView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            nameText = addText(context);
            numberText = addText(context);
            balanceText = addText(context);
            statusText = addText(context);
        }

        private TextView addText(Context context) {
            TextView text = new TextView(context);
            addView(text);
            return text;
        }

        /** Shows the card as the session holds it now. */
        public void refresh() {
            VirtualCard card = AppSession.getInstance().virtualCard;
            if (card == null || !card.isCreated()) {
                nameText.setText("No virtual card yet");
                numberText.setText("");
                balanceText.setText("");
                statusText.setText("");
                return;
            }
            nameText.setText(card.nameOnCard);
            String pan = card.pan != null ? card.pan : "";
            numberText.setText("•••• •••• •••• " + (pan.length() > 4 ? pan.substring(pan.length() - 4) : pan));
            balanceText.setText(card.availableBalance != null ? card.currency + " " + card.availableBalance.toPlainString() : "");
            statusText.setText(card.cardStatus);
        }
    }
}
