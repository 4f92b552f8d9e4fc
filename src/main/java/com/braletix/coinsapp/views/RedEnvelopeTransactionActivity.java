/*
 * Shows one red envelope's details in a scrolling list, loading its data through one of two RxJava
 * use cases. onCreate reads the envelope from the launching Intent, then starts the claimants load
 * if the envelope has a reference, or the history load if it does not. Both use cases run on the
 * io scheduler and report on the main thread through callback objects. The nested adapter lays out
 * the rows as a history header, a claimants header, one row per claimed item and a footer. The
 * decoration pushes that footer to the bottom of the list. A failed load can show a dialog that
 * retries the same load or closes the screen.
 */
package com.braletix.coinsapp.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.airbnb.lottie.LottieAnimationView;
import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;
import com.makeramen.roundedimageview.RoundedImageView;

import wallet.util.WalletUtils;

import app.ui.handlers.RedEnvelopeLoadCallback;
import app.ui.handlers.RedEnvelopeDataCallback;
import app.ui.handlers.RedEnvelopeCopyListener;
import app.ui.handlers.CopyCodeClickListener;
import app.ui.handlers.ShareFacebookClickListener;
import app.ui.handlers.ShareTwitterClickListener;
import app.ui.handlers.ShareCodeClickListener;
import app.ui.handlers.NotifyAdapterRunnable;

import app.ui.base.MessageActivity;
import app.redenvelope.RedEnvelopeRequest;
import app.redenvelope.RedEnvelopeItem;
import app.redenvelope.usecase.RedEnvelopeByTransactionUseCase;
import app.redenvelope.usecase.RedEnvelopeByIdUseCase;
import app.redenvelope.api.RedEnvelopeApi;
import fendatia.mapper.RedEnvelopeMapper;
import fendatia.mapper.RedemptionMapper;
import app.config.AppUtils;
import com.segment.analytics.Analytics;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class RedEnvelopeTransactionActivity extends MessageActivity {
    /**
     * Cover drawable shared by the top image and the history header row. It is taken from the
     * Intent or picked at random.
     */
    public int coverResourceId;
    /**
     * Envelope read from the Intent in onCreate. The adapter reads its items, token and date
     * fields each time it binds a row.
     */
    public RedEnvelopeRequest redEnvelope;
    public ImageView coverImage;
    public CardView headerCard;
    public RecyclerView recyclerView;
    public LottieAnimationView loadingAnimation;

    /**
     * Both use cases are built in initListeners from one API service and mapper. They are disposed
     * in onDestroy.
     */
    public RedEnvelopeByIdUseCase historyLoader;
    public RedEnvelopeByTransactionUseCase claimantsLoader;

    /**
     * Kept in a field so that both dialog button handlers can dismiss the same dialog instance.
     */
    public AlertDialog errorDialog;

    @Override
    public void initViews() {

    }

    /**
     * Builds both loaders. They must exist before loadClaimants or loadHistory runs, because those
     * methods call them without a null check.
     */
    @Override
    public void initListeners() {
        RedEnvelopeMapper mapper = new RedEnvelopeMapper(new RedemptionMapper());
        RedEnvelopeApi api = getAppInstance().getApiProvider().getHelpCenterService();
        claimantsLoader = new RedEnvelopeByTransactionUseCase(api, mapper);
        historyLoader = new RedEnvelopeByIdUseCase(api, mapper);
    }

    /**
     * Loads by transaction, passing the envelope's reference as the transaction id. The loading
     * animation starts first, and RedEnvelopeLoadCallback receives the result on the main thread.
     */
    public final void loadClaimants() {
        String txId = redEnvelope.reference;
        loadingAnimation.playAnimation();
        claimantsLoader.setTransactionId(txId);
        claimantsLoader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new RedEnvelopeLoadCallback(this));
    }

    /**
     * Loads by envelope id, which is taken from the envelope's type field. Its result goes to
     * RedEnvelopeDataCallback on the main thread.
     */
    public final void loadHistory() {
        String redEnvelopeId = redEnvelope.type;
        loadingAnimation.playAnimation();
        historyLoader.redEnvelopeId = redEnvelopeId;
        historyLoader.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new RedEnvelopeDataCallback(this));
    }

    /**
     * errorType selects which load Retry repeats: 1 reruns the history load and 0 reruns the
     * claimants load. Any other value only dismisses the dialog.
     */
    public final void showRetryDialog(final int errorType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.CoinsAlertDialog);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (errorType == 1) {
                    retryHistoryLoad(RedEnvelopeTransactionActivity.this);
                }

                if (errorType == 0) {
                    retryClaimantsLoad(RedEnvelopeTransactionActivity.this);
                }
                // Runs after the retry call, so the dialog closes whether or not a retry was
                // started.
                errorDialog.dismiss();
            }
        });
        // Cancel closes the dialog and the whole screen, using a slide-out-right exit animation
        // with no enter animation.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                errorDialog.dismiss();
                finish();
                overridePendingTransition(0, R.animator.slide_out_right);
            }
        });
        builder.setMessage("We are unable to load your Ang Pao right now. Please try again later or contact help@support.example");
        errorDialog = builder.create();
        errorDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_red_transaction);

        Analytics.with(this).screen(null, "RedEnvelopeTransactionActivity", null, null);
        setToolbarTitle("Ang Pao");

        coverImage = findViewById(R.id.cover);
        headerCard = findViewById(R.id.headerPreview);
        recyclerView = findViewById(R.id.content);

        loadingAnimation = findViewById(R.id.loadingAnimation);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.setImageAssetsFolder("FendaTia");
        loadingAnimation.setAnimation("FendaTia/animation_fendatia_loading.json");

        // The cast fails if the extra is not a RedEnvelopeRequest. Every field read below assumes
        // the extra is present.
        redEnvelope = (RedEnvelopeRequest) getIntent().getSerializableExtra("redEnvelope");
        // With no "coverResourceId" extra, a random cover is used. The same value is reused in the
        // history header so the two images match.
        coverResourceId = getIntent().getIntExtra("coverResourceId",
                FendaTiaView.randomCoverResourceId());
        coverImage.setImageResource(coverResourceId);

        // A non-empty reference means claimants can be loaded by transaction. A null or empty
        // reference falls back to the load by id.
        if (!TextUtils.isEmpty(redEnvelope.reference)) {
            loadClaimants();
        } else {
            loadHistory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null checks let onDestroy finish even when the loaders were never built.
        if (claimantsLoader != null) {
            claimantsLoader.dispose();
        }

        if (historyLoader != null) {
            historyLoader.dispose();
        }
    }

    /**
     * The toolbar's home arrow closes the screen. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives only the last adapter position a top offset, so that a short list leaves the footer at
     * the bottom of the RecyclerView.
     */
    public class LastItemOffsetDecoration extends RecyclerView.ItemDecoration {
        // Pushes the last item (the footer) down so that it sits at the bottom of the list
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int totalItems = parent.getAdapter().getItemCount();
            boolean isLastItem = parent.getChildAdapterPosition(view) == totalItems - 1;
            if (isLastItem) {
                // On the first pass after a structure change, the footer has not been measured
                // yet. It is moved 5000 px down and a NotifyAdapterRunnable is posted on the view.
                if (view.getHeight() == 0 && state.didStructureChange()) {
                    int largeNumber = 5000;
                    outRect.set(0, largeNumber, 0, 0);
                    view.post(new NotifyAdapterRunnable(this, parent));
                } else {
                    int parentHeight = parent.getHeight();
                    int itemTotalHeight = 0;
                    // Caps the loop at the adapter size in case the RecyclerView holds more
                    // children than the adapter has items. The last child is skipped because it is
                    // the footer itself.
                    int itemCount = Math.min(parent.getChildCount(), totalItems);
                    for (int i = 0; i < itemCount - 1; i++) {
                        View currentItem = parent.getChildAt(i);
                        itemTotalHeight += currentItem.getHeight();
                    }
                    // The offset is the parent's space left after all rows. Example: parent 1000
                    // px, other rows 200 + 300 px, footer 100 px gives 1000 − (100 + 500) = 400
                    // px.
                    int lastItemOffset = parentHeight - (view.getHeight() + itemTotalHeight);
                    // A negative offset means the rows overflow the parent. It is clamped to 0 so
                    // the footer simply follows the last row.
                    outRect.set(0, lastItemOffset < 0 ? 0 : lastItemOffset, 0, 0);
                }
            }
        }
    }

    /**
     * Row layout: position 0 is the history header, position 1 is the claimants header, the next
     * claimCount positions are items and the last position is the footer.
     */
    public class RedEnvelopeContentAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The header constants equal their positions, so getItemViewType can return positions 0
         * and 1 directly.
         */
        private final int CLAIMANTS_HEADER = 1;
        private final int HISTORY_HEADER = 0;
        private final int REDEMPTION = 2;
        private final int FOOTER = 3;
        /**
         * Item count is read once in the constructor. A later change to redEnvelope.items shows up
         * only in a newly built adapter.
         */
        public int claimCount = 0;
        public final RedEnvelopeTransactionActivity activity = RedEnvelopeTransactionActivity.this;

        public RedEnvelopeContentAdapter() {
            List<RedEnvelopeItem> items = redEnvelope.items;
            claimCount = items != null ? items.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case HISTORY_HEADER:
                    view = inflater.inflate(R.layout.layout_fendatia_history_header,
                            parent, false);
                    holder = new HistoryHeaderViewHolder(view);
                    break;
                case CLAIMANTS_HEADER:
                    view = inflater.inflate(R.layout.layout_fendatia_content_claimants_header,
                            parent, false);
                    holder = new ClaimantsHeaderViewHolder(view);
                    break;
                case REDEMPTION:
                    view = inflater.inflate(R.layout.item_red_envelope_redemption, parent, false);
                    holder = new RedemptionViewHolder(view);
                    break;
                case FOOTER:
                    view = inflater.inflate(R.layout.layout_fendatia_content_footer, parent, false);
                    holder = new FooterViewHolder(view);
                    break;
            }
            return holder;
        }

        /**
         * Example: 3 claims give 3 + 2 + 1 = 6 rows, and 0 claims give 3 rows. Both branches
         * return claimCount + 3.
         */
        @Override
        public int getItemCount() {
            int countOffset = 2;
            int footerCount = 1;

            if (claimCount > 0) {
                return claimCount + countOffset + footerCount;
            } else {
                // Both headers and the footer only
                return 2 + footerCount;
            }

        }

        /**
         * Example with claimCount = 3: positions 0 and 1 are the headers, positions 2 to 4 are
         * REDEMPTION and position 5 is the FOOTER.
         */
        @Override
        public int getItemViewType(int position) {
            if (claimCount > 0) {
                if (position < 2) {
                    return position;
                } else if (position >= 2 && position < claimCount + 2) {
                    return REDEMPTION;
                } else {
                    return FOOTER;
                }
            } else {
                if (position < 2) {
                    return position;
                } else {
                    return FOOTER;
                }
            }
        }

        /**
         * Switches on the holder's view type rather than the position. Each cast matches the
         * holder built for that type in onCreateViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case HISTORY_HEADER:
                    HistoryHeaderViewHolder historyHeader = (HistoryHeaderViewHolder) holder;
                    // The token text is shown in the URL view. Each of the four icons is passed to
                    // AppUtils.tintIcon.
                    historyHeader.headerCover.setImageResource(coverResourceId);
                    historyHeader.urlView.setText(redEnvelope.token);
                    getResources().getColor(R.color.white);
                    AppUtils.tintIcon(historyHeader.copyView);
                    getResources().getColor(R.color.white);
                    AppUtils.tintIcon(historyHeader.facebookView);
                    getResources().getColor(R.color.white);
                    AppUtils.tintIcon(historyHeader.twitterView);
                    getResources().getColor(R.color.white);
                    AppUtils.tintIcon(historyHeader.shareView);
                    // Each listener gets the holder, so it can reach the URL view and the adapter
                    // when clicked.
                    historyHeader.urlView.setOnClickListener(
                            new RedEnvelopeCopyListener(historyHeader));
                    historyHeader.copyView.setOnClickListener(
                            new CopyCodeClickListener(historyHeader));
                    historyHeader.facebookView.setOnClickListener(
                            new ShareFacebookClickListener(historyHeader));
                    historyHeader.twitterView.setOnClickListener(
                            new ShareTwitterClickListener(historyHeader));
                    historyHeader.shareView.setOnClickListener(
                            new ShareCodeClickListener(historyHeader));
                    break;
                case CLAIMANTS_HEADER:
                    ClaimantsHeaderViewHolder claimantsHeader = (ClaimantsHeaderViewHolder) holder;
                    RedEnvelopeRequest detail = redEnvelope;
                    StringBuilder envelopesOpenedString = new StringBuilder();

                    // Builds the text as count, singular or plural noun, " claimed", then an
                    // optional time suffix. Example: 1 claim reads "1 Ang Pao claimed".
                    if (claimCount > 0) {
                        String recipient = detail.recipient;

                        StringBuilder timeString = new StringBuilder();
                        // The recipient and currency fields are both parsed as ISO dates, and
                        // their difference is formatted. If recipient is null, or either parse
                        // throws, the suffix stays empty and only the count text is shown.
                        if (recipient != null) {
                            try {
                                Date createDate = WalletUtils.parseIsoDate(recipient);

                                String currency = detail.currency;
                                Date serverTime = WalletUtils.parseIsoDate(currency);

                                long diffInMillies = createDate.getTime() - serverTime.getTime();
                                String expiryDiffString = AppUtils.formatTimeDifference(diffInMillies);
                                timeString.append(" in ").append(expiryDiffString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        envelopesOpenedString.append(claimCount);
                        envelopesOpenedString.append(" ");
                        envelopesOpenedString.append(claimCount == 1 ? "Ang Pao" : "Ang Paos");
                        envelopesOpenedString.append(" claimed");
                        envelopesOpenedString.append(timeString.toString());
                        claimantsHeader.openedText.setText(envelopesOpenedString.toString());
                    } else {
                        // If envelopes opened are zero, this is unclaimed
                        claimantsHeader.openedText.setText(R.string.envelope_unclaimed);
                    }
                    break;
                // For item rows, the list index is the position minus the two header rows.
                // Position 2 maps to items[0].
                case REDEMPTION:
                    RedemptionViewHolder redemptionHolder = (RedemptionViewHolder) holder;
                    int redemptionOffset = 2;
                    RedEnvelopeItem item = redEnvelope.items.get(position - redemptionOffset);
                    boolean isLastItem = false;
                    // getItemCount() − 2 is the last item row, just above the footer. Example: 3
                    // claims give 6 − 2 = 4, which is items[2], so its divider is hidden.
                    if (position == getItemCount() - redemptionOffset) {
                        // If current position is the last item excluding footer then hide divider
                        isLastItem = true;
                    }

                    // A subtitle of "PHP" becomes the peso sign. Any other subtitle keeps its own
                    // trailing space, so "USD" shows as "USD  1,234.50" with two spaces.
                    String currencyPrefix = item.subtitle + " ";
                    if (currencyPrefix.trim().equals("PHP")) {
                        currencyPrefix = "₱";
                    }

                    // Always prints two decimals with comma grouping. 1234.5 prints "1,234.50" and
                    // 0.5 prints "0.50".
                    DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
                    redemptionHolder.nameView.setText(item.getReference());
                    redemptionHolder.amountView.setText(
                            currencyPrefix + " " + formatter.format(item.value));

                    // The item label is shown relative to the envelope's currency field, both
                    // parsed as ISO dates. Any parse error leaves the date text empty rather than
                    // stale from a recycled row.
                    try {
                        Date creationDate = WalletUtils.parseIsoDate(item.getLabel());
                        Date serverDate = WalletUtils.parseIsoDate(redEnvelope.currency);
                        long dateDiff = creationDate.getTime() - serverDate.getTime();
                        String dateText = AppUtils.formatTimeDifference(dateDiff);
                        redemptionHolder.dateView.setText(dateText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        redemptionHolder.dateView.setText("");
                    }

                    // Resetting to the default image first stops a recycled holder from showing
                    // the previous row's avatar when detail is null.
                    redemptionHolder.avatarView.setImageResource(R.drawable.profile);

                    if (item.detail != null)
                        WalletUtils.getSessionComponent(redemptionHolder.avatarView.getContext()).load(item.detail).placeholder(R.drawable.profile).into(redemptionHolder.avatarView);

                    redemptionHolder.dividerView.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
                    // The icon is hidden first and then shown only for enabled items, so recycled
                    // holders do not keep an old winner mark.
                    redemptionHolder.winnerIcon.setVisibility(View.GONE);
                    if (item.isEnabled()) {
                        redemptionHolder.winnerIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case FOOTER:
                    // The footer has no data to bind. It exists only so the decoration can
                    // position it.
                    FooterViewHolder footerHolder = (FooterViewHolder) holder;
                    break;
            }
        }

        /**
         * Holds the cover, URL text and four share or copy icons of the first row. The adapter
         * field exposes the enclosing adapter to code that holds only the view holder.
         */
        public class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
            public ImageView headerCover;
            public TextView urlView;
            public View copyView;
            public View facebookView;
            public View twitterView;
            public View shareView;
            public final RedEnvelopeContentAdapter adapter = RedEnvelopeContentAdapter.this;

            public HistoryHeaderViewHolder(View itemView) {
                super(itemView);

                headerCover = itemView.findViewById(R.id.headerCover);
                urlView = itemView.findViewById(R.id.url);
                copyView = itemView.findViewById(R.id.copy);
                facebookView = itemView.findViewById(R.id.fb);
                twitterView = itemView.findViewById(R.id.twitter);
                shareView = itemView.findViewById(R.id.share);
            }
        }

        /**
         * Holds the single text view that shows the claim count or the unclaimed message.
         */
        public class ClaimantsHeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView openedText;

            public ClaimantsHeaderViewHolder(View view) {
                super(view);

                openedText = view.findViewById(R.id.envelopesOpenedText);
            }
        }

        /**
         * Views of one claimed item: name, amount, relative date, avatar, divider and winner icon.
         */
        public class RedemptionViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView amountView;
            public TextView dateView;
            public RoundedImageView avatarView;
            public View dividerView;
            public ImageView winnerIcon;

            public RedemptionViewHolder(View view) {
                super(view);

                dateView = view.findViewById(R.id.dateText);
                nameView = view.findViewById(R.id.nameText);
                avatarView = view.findViewById(R.id.nonBadgeImage);
                winnerIcon = view.findViewById(R.id.isWinnerIcon);
                amountView = view.findViewById(R.id.amountText);
                dividerView = view.findViewById(R.id.divider);
            }
        }

        /**
         * Has no child views because the footer binds nothing.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Makes the list visible and attaches a new adapter, built from the current redEnvelope, with
     * a vertical layout manager. Each call also adds another LastItemOffsetDecoration.
     */
    public static void setupRecyclerView(RedEnvelopeTransactionActivity activity) {
        activity.recyclerView.setVisibility(View.VISIBLE);
        RedEnvelopeContentAdapter adapter = activity.new RedEnvelopeContentAdapter();
        activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        activity.recyclerView.setAdapter(adapter);

        LastItemOffsetDecoration divider = activity.new LastItemOffsetDecoration();
        activity.recyclerView.addItemDecoration(divider);
    }

    /**
     * Static entry point used by the Retry button when errorType is 1.
     */
    public static void retryHistoryLoad(RedEnvelopeTransactionActivity activity) {
        activity.loadHistory();
    }

    /**
     * Static entry point used by the Retry button when errorType is 0.
     */
    public static void retryClaimantsLoad(RedEnvelopeTransactionActivity activity) {
        activity.loadClaimants();
    }
}
