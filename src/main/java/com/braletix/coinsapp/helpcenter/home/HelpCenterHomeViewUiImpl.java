/*
 * Renders the help-center home screen from data pushed in through the HelpCenterView methods, and
 * turns taps into callbacks on every registered listener. Three of the show methods clear and
 * rebuild one section from a list: open support requests, recent transactions or suggested
 * articles. Each then toggles that section's list, empty, error and "see all" views. The
 * constructor sets up a two-tab bar that swaps the recents and suggested-topics containers, and
 * wires click handlers, swipe-to-refresh and retry buttons. View references are looked up once and
 * shared by all methods, and several of them stay null until the constructor body runs.
 */
package com.braletix.coinsapp.helpcenter.home;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.google.android.material.tabs.TabLayout;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import app.account.HistoryItem;
import app.helpcenter.support.OpenRequestItem;
import app.helpcenter.support.TransactionHistoryItemView;
import app.helpcenter.support.HelpCenterView;

import java.util.Date;
import java.util.List;

import zendesk.support.Request;
import zendesk.support.SearchArticle;

public class HelpCenterHomeViewUiImpl extends BaseLifecycleAwareObservableViewUi<HelpCenterView.Listener> implements HelpCenterView {

    /**
     * Created once in the constructor and reused for the subject of every open-request row: bold
     * for requests with a visible update, normal for the rest.
     */
    public StyleSpan boldSpan;
    public StyleSpan normalSpan;
    /**
     * Java runs this and the other field initializers right after super(base, inflater, container)
     * returns and before the constructor body, so the body can already use these references.
     */
    public ScrollView scrollView = findViewById(R.id.scrollview);


    /**
     * Bound to one HistoryItem per transaction row, so each row reports its own item.
     */
    public class TransactionClickListener implements View.OnClickListener {
        public HistoryItem transaction;

        public TransactionClickListener(HistoryItem transaction) {
            this.transaction = transaction;
        }


        @Override
        public void onClick(View v) {
            // Every registered listener receives onTransactionClick with this row's item.
            for (Listener HelpCenterHomeListener : getListeners())
                HelpCenterHomeListener.onTransactionClick(transaction);
        }

    }


    @Override
    public void showProgress() {
        // Hides the transaction list and its "see all" link and shows the transaction error view.
        // It also sets the recents background to true_white, the same color used for the empty
        // state.
        transactionList.setVisibility(View.GONE);
        transactionListError.setVisibility(View.VISIBLE);
        seeAllTransactions.setVisibility(View.GONE);
        recentTransactionsContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.true_white));

    }

    @Override
    public void hideProgress() {
        // Only the open-messages section changes here: the list and "see all" are hidden, while
        // the label, error text and retry button are shown.
        openMessagesList.setVisibility(View.GONE);
        seeAllMessages.setVisibility(View.GONE);
        openMessagesLabel.setVisibility(View.VISIBLE);
        openMessagesError.setVisibility(View.VISIBLE);
        retryLoadMessagesButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void showEmptyState() {
        // Only the suggested-topics section changes: the spinner is hidden, and the "see all"
        // link, message button, error text and retry button are shown. messageUsButton and
        // retrySuggestedTopicsButton are assigned in the constructor body, so this must run after
        // construction.
        suggestedTopicsProgress.setVisibility(View.GONE);
        seeAllTopics.setVisibility(View.VISIBLE);
        messageUsButton.setVisibility(View.VISIBLE);
        suggestedTopicsError.setVisibility(View.VISIBLE);
        retrySuggestedTopicsButton.setVisibility(View.VISIBLE);


    }

    @Override
    public void showErrorState() {
        // Only stops the swipe-refresh spinner; showActiveMessages calls this first.
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void showLoadingState() {
        // Only hides the transaction spinner; no other view changes.
        transactionListProgress.setVisibility(View.GONE);
    }

    @Override
    public void showActiveMessages(List<OpenRequestItem> items) {
        // Stopping the refresh spinner first ends a pull-to-refresh once open requests arrive,
        // even if the list turns out empty. Clearing the container keeps repeated calls from
        // stacking rows.
        showErrorState();
        openMessagesList.removeAllViews();
        // Null and empty lists both go straight to the empty state. The label, empty text and its
        // button are shown; the list, "see all", error and retry are hidden.
        if (items == null || items.size() == 0) {
            openMessagesList.setVisibility(View.GONE);
            seeAllMessages.setVisibility(View.GONE);
            openMessagesLabel.setVisibility(View.VISIBLE);
            openMessagesEmpty.setVisibility(View.VISIBLE);
            openMessagesEmptyButton.setVisibility(View.VISIBLE);
            openMessagesError.setVisibility(View.GONE);
            retryLoadMessagesButton.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (OpenRequestItem openRequest : items) {
            final Request request = openRequest.request;
            // Entries without a request or subject get no row. The final state is therefore chosen
            // from the number of rows actually added, not from items.size().
            if (request == null || request.getSubject() == null) {
                continue;
            }

            View rowView = inflater.inflate(R.layout.help_center_message_item, null);
            TextView tv = rowView.findViewById(R.id.name);
            TextView date = rowView.findViewById(R.id.date);
            ImageView chevron = rowView.findViewById(R.id.icon);
            TextView requestId = rowView.findViewById(R.id.id);
            SpannableString string = new SpannableString(request.getSubject());
            // The chevron tint follows the same flag as the text weight: coins_blue_50 when
            // updated, neutral_20 otherwise. SRC_IN fills the icon's shape with the tint color.
            if (openRequest.isUpdateVisible()) {
                // requests with a visible update are highlighted
                string.setSpan(boldSpan, 0, string.length(), 0);
                chevron.setColorFilter(ContextCompat.getColor(getContext(), R.color.coins_blue_50), PorterDuff.Mode.SRC_IN);
            } else {
                string.setSpan(normalSpan, 0, string.length(), 0);
                chevron.setColorFilter(ContextCompat.getColor(getContext(), R.color.neutral_20), PorterDuff.Mode.SRC_IN);
            }
            openMessagesList.addView(rowView);
            // The id gets a leading '#', so a request with id 4521 shows "#4521".
            requestId.setText("#" + request.getId());
            tv.setText(string);

            // The date label is set only when a public update time exists; otherwise it keeps
            // whatever text the row layout gives it.
            Date d = request.getPublicUpdatedAt();
            if (d != null)
                date.setText(WalletUtils.formatDateShort(d));

            // The lambda captures this row's request, so a tap reports onRequestClick for that
            // request to every listener.
            rowView.setOnClickListener(v -> {
                for (HelpCenterView.Listener listener : getListeners()) {
                    listener.onRequestClick(request);
                }

            });

        }


        // Example: three items, two with a null subject, leave one row, so the list, label and
        // "see all" are shown. If all three were skipped, the else branch shows the same empty
        // state as the null-list case.
        if (openMessagesList.getChildCount() > 0) {
            openMessagesList.setVisibility(View.VISIBLE);
            openMessagesLabel.setVisibility(View.VISIBLE);
            seeAllMessages.setVisibility(View.VISIBLE);
            openMessagesEmpty.setVisibility(View.GONE);
            openMessagesEmptyButton.setVisibility(View.GONE);
            openMessagesError.setVisibility(View.GONE);
            retryLoadMessagesButton.setVisibility(View.GONE);
        } else {
            openMessagesList.setVisibility(View.GONE);
            seeAllMessages.setVisibility(View.GONE);
            openMessagesLabel.setVisibility(View.VISIBLE);
            openMessagesEmpty.setVisibility(View.VISIBLE);
            openMessagesError.setVisibility(View.GONE);
            retryLoadMessagesButton.setVisibility(View.GONE);
            openMessagesEmptyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by showRecentTransactions for a null or empty list. It shows the empty view, hides the
     * list and "see all", and sets the container background to true_white.
     */
    public void showTransactionsEmpty() {
        transactionListEmpty.setVisibility(View.VISIBLE);
        transactionList.setVisibility(View.GONE);
        seeAllTransactions.setVisibility(View.GONE);
        recentTransactionsContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.true_white));

    }


    public LinearLayout transactionList = findViewById(R.id.transactionList);
    public LinearLayout suggestedTopicsList = findViewById(R.id.suggestedTopics);
    public TextView openMessagesLabel = findViewById(R.id.openMessagesLabel);
    public LinearLayout openMessagesList = findViewById(R.id.openMessages);
    public TextView openMessagesEmpty = findViewById(R.id.openMessagesEmpty);
    public Button openMessagesEmptyButton = findViewById(R.id.openMessagesEmptyBtn);
    public ProgressBar transactionListProgress = findViewById(R.id.transactionListProgress);
    public ProgressBar suggestedTopicsProgress = findViewById(R.id.suggestedTopicsProgress);
    public View transactionListEmpty = findViewById(R.id.transactionListEmpty);
    public View transactionListError = findViewById(R.id.transactionListError);
    public SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_view);
    public View recentTransactionsContainer = findViewById(R.id.recentTransactionsContainer);
    public View viewAllServices = findViewById(R.id.viewAllServices);


    /**
     * These stay null until the constructor body assigns them, so no method that touches them may
     * run before construction completes.
     */
    public View messageUsButton;
    public Button retryLoadMessagesButton;
    public Button retryLoadTransactionsButton;
    public Button retrySuggestedTopicsButton;
    public TextView openMessagesError;
    public TextView suggestedTopicsError;
    public TabLayout tabLayout;
    public TextView seeAllTopics = findViewById(R.id.seeAllTopics);
    public TextView seeAllMessages = findViewById(R.id.seeAllMessages);
    public TextView seeAllTransactions = findViewById(R.id.seeAllTransactions);
    public View moreTopicsContainer;
    public View recentsContainer;


    @Override
    public void showRecentTransactions(List<HistoryItem> items) {
        // Old rows are cleared before the empty check, so an empty update also removes rows left
        // from a previous call.
        transactionList.removeAllViews();
        if (items == null || items.size() == 0) {
            showTransactionsEmpty();
            return;
        }

        // One TransactionHistoryItemView is built per item, with no upper limit; each is bound to
        // its item and given its own TransactionClickListener.
        for (HistoryItem item : items) {

            TransactionHistoryItemView transactionHistoryItemView = new TransactionHistoryItemView(getContext());
            transactionHistoryItemView.bindItem(item);
            transactionHistoryItemView.setOnClickListener(new TransactionClickListener(item));
            transactionList.addView(transactionHistoryItemView);
        }

        // With at least one row, the empty and error views are hidden and the container switches
        // to neutral_10. The empty and showProgress paths use true_white instead.
        transactionListEmpty.setVisibility(View.GONE);
        transactionList.setVisibility(View.VISIBLE);
        transactionListError.setVisibility(View.GONE);
        seeAllTransactions.setVisibility(View.VISIBLE);
        recentTransactionsContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.neutral_10));
    }

    @Override
    public void showSuggestedTopics(final List<SearchArticle> articles) {
        // The section is reset before the null check, so a null list still leaves the spinner,
        // error text and retry button hidden.
        suggestedTopicsList.removeAllViews();
        suggestedTopicsProgress.setVisibility(View.GONE);
        seeAllTopics.setVisibility(View.VISIBLE);
        messageUsButton.setVisibility(View.VISIBLE);
        suggestedTopicsError.setVisibility(View.GONE);
        retrySuggestedTopicsButton.setVisibility(View.GONE);

        // A null list returns here. An empty list falls through and adds nothing, so both end with
        // no rows.
        if (articles == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // At most five rows are built: with eight articles only indices 0 to 4 appear, while with
        // three articles all three appear.
        for (int i = 0; i < articles.size() && i < 5; i++) {

            final SearchArticle article = articles.get(i);
            View rowView = inflater.inflate(R.layout.help_center_article_item, null);
            TextView tv = rowView.findViewById(R.id.name);
            tv.setText(article.getArticle().getTitle());
            suggestedTopicsList.addView(rowView);

            // article is final, so each anonymous listener captures its own row's article and
            // passes it to onArticleClick on every listener.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (HelpCenterView.Listener listener : getListeners()) {
                        listener.onArticleClick(article);
                    }
                }
            });

        }

    }


    public HelpCenterHomeViewUiImpl(Lifecycle base, LayoutInflater inflater, ViewGroup container) {
        super(base, inflater, container);
        // The same color is passed three times, so every step of the refresh spinner's color cycle
        // uses peacock_blue.
        swipeRefreshLayout.setColorSchemeResources(R.color.peacock_blue, R.color.peacock_blue, R.color.peacock_blue);

        messageUsButton = findViewById(R.id.messageUs);
        tabLayout = findViewById(R.id.tab_layout);
        moreTopicsContainer = findViewById(R.id.moreTopicsContainer);
        recentsContainer = findViewById(R.id.recentsContainer);

        openMessagesError = findViewById(R.id.openMessagesError);
        retryLoadMessagesButton = findViewById(R.id.retryLoadMessages);
        retryLoadTransactionsButton = findViewById(R.id.retryLoadTransactions);
        suggestedTopicsError = findViewById(R.id.suggestedTopicsError);
        retrySuggestedTopicsButton = findViewById(R.id.retrySuggestedTopics);
        // Tabs are added in this order, so "Recent" takes position 0 and "Suggested topics"
        // position 1, the positions the tab listener tests.
        TabLayout.Tab tabOne = tabLayout.newTab();
        tabOne.setText("Recent");
        tabLayout.addTab(tabOne);
        TabLayout.Tab tabTwo = tabLayout.newTab();
        tabTwo.setText("Suggested topics");
        tabLayout.addTab(tabTwo);

        // The spans are built here, before any showActiveMessages call can use them; until this
        // line both are null.
        boldSpan = new StyleSpan(Typeface.BOLD);
        normalSpan = new StyleSpan(Typeface.NORMAL);

        LayoutInflater inf = LayoutInflater.from(getContext());

        // first tab shows the recents section, second tab the suggested topics
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the selected position rather than the tab argument. Position 0 shows
                // recents without filling the viewport. Position 1 shows topics with
                // setFillViewport(true), so that container stretches to at least the ScrollView's
                // height.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    scrollView.setFillViewport(false);
                    recentsContainer.setVisibility(View.VISIBLE);
                    moreTopicsContainer.setVisibility(View.GONE);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    scrollView.setFillViewport(true);
                    moreTopicsContainer.setVisibility(View.VISIBLE);
                    recentsContainer.setVisibility(View.GONE);
                }
            }

            // Reselecting or unselecting a tab changes nothing; visibility changes only when a tab
            // is selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Each handler below forwards one tap to every listener through the callback named in its
        // body. What a view triggers is fixed only by which callback it calls here.
        seeAllTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onSearchClick();
                }
            }
        });
        seeAllTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onContactClick();
                }
            }
        });
        seeAllMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onBackClick();
                }
            }
        });

        // The empty-state button calls onBackClick, the same callback as the "see all" link for
        // messages.
        openMessagesEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onBackClick();
                }
            }
        });

        messageUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onP2PClick();
                }
            }
        });

        // A pull gesture calls onRefresh on each listener. Within this class, the spinner is
        // stopped only by showErrorState, either directly or through showActiveMessages.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                for (final Listener listener : getListeners()) {
                    listener.onRefresh();
                }
            }
        });


        viewAllServices.setOnClickListener(v -> {
            for (final Listener listener : getListeners()) {
                listener.onTermsClick();
            }
        });


        // The three retry buttons call onCreateRequestClick (messages), onTransactionsClick
        // (topics) and onHelpClick (transactions).
        retryLoadMessagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners())
                    listener.onCreateRequestClick();
            }
        });
        retrySuggestedTopicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners())
                    listener.onTransactionsClick();
            }
        });
        retryLoadTransactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners())
                    listener.onHelpClick();
            }
        });

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help_center;
    }
}
