/*
 * Drives the receive screen for an envelope: a cover view, four animations that callers switch on
 * and off, and a list whose rows are a header, a status row, a claimants header, one row per
 * claimant and a footer. Callers fill data with showEnvelope and showClaimants and start the cover
 * with runCoverAnimation. When that animation ends, CoverAnimatorListener installs a swipe
 * callback that reports redemption to every registered listener. ContentAdapter picks texts, icons
 * and button handlers from the first code of the item's ApiErrorResponse. FooterOffsetDecoration
 * pads the footer to the bottom of the list.
 */
package com.braletix.coinsapp.services.fendatia.view.receive;

import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.redenvelope.RedEnvelopeItem;
import app.redenvelope.RedEnvelopeRequest;
import fendatia.receive.view.AdapterRefreshRunnable;
import fendatia.receive.view.BackClickListener;
import fendatia.receive.view.ContinueClickListener;
import fendatia.receive.view.DetailsClickListener;
import fendatia.receive.view.DismissClickListener;
import fendatia.receive.view.HelpClickListener;
import fendatia.receive.view.ReceiveView;
import fendatia.receive.view.RetryClickListener;
import fendatia.receive.view.ShareClickListener;
import app.config.AppUtils;

import asia.coins.mobile.R;

import com.airbnb.lottie.LottieAnimationView;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.views.viewtools.fendatia.FendaTiaView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.romainpiel.shimmer.ShimmerTextView;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Screen that shows a received envelope cover, its status and the list of claimants. All views
 * come from viewui_fendatia_receive and are looked up once in the constructor.
 */
public class FendaTiaReceiveViewUiImpl extends BaseLifecycleAwareObservableViewUi<ReceiveView.ReceiveViewListener> implements ReceiveView {
    /**
     * Cover view; its progress, stamp, swipe listener and posted runnables are all driven from
     * this class.
     */
    public FendaTiaView fendaTia;
    public RecyclerView contentList;

    public LinearLayout swipeContainer;
    public TextView fromText;
    public LottieAnimationView swipeDownAnimation;
    public LottieAnimationView redeemAnimation;
    public LottieAnimationView redeemSuccessAnimation;
    public LottieAnimationView loadingAnimation;

    /**
     * Looks up every view once, gives the list its layout manager and footer decoration, hides the
     * swipe container and loads each animation's JSON; nothing here calls playAnimation, so
     * playback starts only from the matching setter.
     */
    public FendaTiaReceiveViewUiImpl(Lifecycle viewHost,
                                   LayoutInflater inflater,
                                   ViewGroup viewGroup) {
        super(viewHost, inflater, viewGroup);
        fendaTia = (FendaTiaView) findView(R.id.fendatia);
        swipeContainer = (LinearLayout) findView(R.id.swipeContainer);
        fromText = (TextView) findView(R.id.fendatiaFrom);
        swipeDownAnimation = (LottieAnimationView) findView(R.id.swipeDownAnimation);
        redeemAnimation = (LottieAnimationView) findView(R.id.redeemAnimation);
        redeemSuccessAnimation = (LottieAnimationView) findView(R.id.redeemSuccessAnimation);
        loadingAnimation = (LottieAnimationView) findView(R.id.loadingAnimation);

        contentList = (RecyclerView) findView(R.id.fendaTiaContent);
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Added once here rather than in showClaimants: every added decoration contributes its own
        // offsets, and the adapter is replaced on each showClaimants call.
        FooterOffsetDecoration decoration = new FooterOffsetDecoration();
        contentList.addItemDecoration(decoration);

        // Stays hidden until setContentVisible(true) is called.
        swipeContainer.setVisibility(View.GONE);

        // The assets folder is set before each animation so that images the JSON refers to are
        // loaded from "FendaTia".
        swipeDownAnimation.setImageAssetsFolder("FendaTia");
        swipeDownAnimation.setAnimation("FendaTia/animation_fendatia_swipe_down.json");

        loadingAnimation.setImageAssetsFolder("FendaTia");
        loadingAnimation.setAnimation("FendaTia/animation_fendatia_loading.json");

        redeemAnimation.setImageAssetsFolder("FendaTia");
        redeemAnimation.setAnimation("FendaTia/animation_fendatia_loading.json");

        redeemSuccessAnimation.setImageAssetsFolder("FendaTia");
        redeemSuccessAnimation.setAnimation("FendaTia/animation_fendatia_with_amount.json");
    }

    /**
     * Shows and plays redeemAnimation, or cancels it before hiding it so it does not keep running
     * while gone.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if(isLoading){
            redeemAnimation.setVisibility(View.VISIBLE);
            redeemAnimation.playAnimation();
        } else {
            redeemAnimation.cancelAnimation();
            redeemAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the swipe container together with the swipe-down hint animation, starting or
     * cancelling the animation to match.
     */
    @Override
    public void setContentVisible(boolean isVisible) {
        if (isVisible) {
            swipeContainer.setVisibility(View.VISIBLE);
            swipeDownAnimation.setVisibility(View.VISIBLE);
            swipeDownAnimation.playAnimation();
        } else {
            swipeContainer.setVisibility(View.GONE);
            swipeDownAnimation.cancelAnimation();
            swipeDownAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Only resets the cover's animation progress to 0; no other view on the screen changes.
     */
    @Override
    public void showError() {
        fendaTia.updateAnimationProgress(0);
    }

    /**
     * Wraps the caller's listener, which may be null, so the swipe-to-redeem callback is installed
     * only once the cover progress animation ends.
     */
    @Override
    public void runCoverAnimation(AnimatorListenerAdapter listener) {
        fendaTia.animateProgress(new CoverAnimatorListener(this, listener));
    }

    /**
     * Only opens the cover; this method makes no keyboard call.
     */
    @Override
    public void hideKeyboard() {
        fendaTia.open();
    }

    /**
     * Shows and plays the success animation when true; cancels and hides it when false.
     */
    @Override
    public void setButtonEnabled(boolean isEnabled) {
        if(isEnabled){
            redeemSuccessAnimation.setVisibility(View.VISIBLE);
            redeemSuccessAnimation.playAnimation();
        } else {
            redeemSuccessAnimation.cancelAnimation();
            redeemSuccessAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Same show-and-play or cancel-and-hide pattern, for the loading animation.
     */
    @Override
    public void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();
        } else {
            loadingAnimation.cancelAnimation();
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Puts request.message on the cover as its stamp and request.title in the sender text.
     */
    @Override
    public void showEnvelope(RedEnvelopeRequest request) {
        fendaTia.setStamp(request.message);
        fromText.setText(request.title);
    }

    @Override
    public void showClaimants(RedEnvelopeItem pageModel) {
        // A new adapter is built on every call. Its error status is read once from
        // pageModel.apiErrorResponse at construction.
        ContentAdapter adapter = new ContentAdapter(pageModel);
        // The new adapter replaces the old one, so every row is rebound from this pageModel.
        contentList.setAdapter(adapter);
    }

    @Override
    public void postOnCover(Runnable runnable) {
        // View.post runs the runnable later on the UI thread, not during this call.
        fendaTia.post(runnable);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_fendatia_receive;
    }

    /**
     * Adapter over a fixed row layout. Positions 0 to 2 are the header, status and claimants
     * header, then one row per entry of pageModel.request.items, then one footer.
     * pageModel.request and its items must be non-null for counting and binding to work.
     */
    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RedEnvelopeItem pageModel;
        /**
         * Null means no error; otherwise its first code selects the texts, icons and button
         * handlers of the header and status rows.
         */
        public ApiErrorResponse status;
        public final FendaTiaReceiveViewUiImpl viewUi = FendaTiaReceiveViewUiImpl.this;
        public ContentAdapter(RedEnvelopeItem p) {
            pageModel = p;
            // Read once here, so later changes to pageModel.apiErrorResponse do not reach this
            // adapter.
            status = pageModel.apiErrorResponse;
        }

        /**
         * View types 0 to 4 match getItemViewType; any other type leaves the holder null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View itemView;

            switch(viewType) {
                case 0:
                    itemView = inflater.inflate(R.layout.layout_fendatia_content_header, parent, false);
                    viewHolder = new HeaderViewHolder(itemView);
                    break;
                case 1:
                    itemView = inflater.inflate(R.layout.layout_fendatia_content_status, parent, false);
                    viewHolder = new StatusViewHolder(itemView);
                    break;
                case 2:
                    itemView = inflater.inflate(R.layout.layout_fendatia_content_claimants_header, parent, false);
                    viewHolder = new ClaimantsHeaderViewHolder(itemView);
                    break;
                case 3:
                    itemView = inflater.inflate(R.layout.item_red_envelope_redemption, parent, false);
                    viewHolder = new RedemptionViewHolder(itemView);
                    break;
                case 4:
                    itemView = inflater.inflate(R.layout.layout_fendatia_content_footer, parent, false);
                    viewHolder = new FooterViewHolder(itemView);
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    // The header shows whichever cover image the cover view currently uses, and
                    // loads pageModel.request.message into the sender image, with a placeholder
                    // shown until the load completes.
                    headerViewHolder.coverImage.setImageResource(outerView().fendaTia.getCoverResourceId());
                    WalletUtils.getSessionComponent(headerViewHolder.senderImage.getContext())
                            .load(pageModel.request.message)
                            .placeholder(R.drawable.ic_fendatia_placeholder)
                            .into(headerViewHolder.senderImage);

                    // No error and user_already_redeemed both show request.sender, and five other
                    // codes map to string resources. Any other code leaves messageText unchanged,
                    // which on a recycled holder can be an earlier text.
                    if(status == null) {
                        headerViewHolder.messageText.setText(pageModel.request.sender);
                    } else {
                        if (status.getFirstCode().equals("user_already_redeemed")) {
                            headerViewHolder.messageText.setText(pageModel.request.sender);
                        } else if(status.getFirstCode().equals("envelope_already_completed")) {
                            headerViewHolder.messageText.setText(outerView().getContext().getString(R.string.envelope_error_claimed));
                        } else if(status.getFirstCode().equals("envelope_owned_by_user")) {
                            headerViewHolder.messageText.setText(outerView().getContext().getString(R.string.envelope_you_shared_this_fendatia));
                        } else if(status.getFirstCode().equals("envelope_not_ready")) {
                            headerViewHolder.messageText.setText(outerView().getContext().getString(R.string.envelope_error_not_ready));
                        } else if(status.getFirstCode().equals("user_not_identity_verified")) {
                            headerViewHolder.messageText.setText(outerView().getContext().getString(R.string.envelope_error_not_id_verified));
                        } else if(status.getFirstCode().equals("envelope_canceled")) {
                            headerViewHolder.messageText.setText(outerView().getContext().getString(R.string.envelope_error_cancelled));
                        }
                    }

                    break;

                case 1:
                    StatusViewHolder statusViewHolder = (StatusViewHolder) holder;

                    // Completed and owned-by-user envelopes both hide the amount and header and
                    // show the claimed icon; they differ only in button text and click handler.
                    if(status != null &&  status.getFirstCode().equals("envelope_already_completed")) {
                        statusViewHolder.claimedIcon.setVisibility(View.VISIBLE);
                        statusViewHolder.claimedIcon.setImageResource(R.drawable.ic_fendatia_claimed);

                        statusViewHolder.amountText.setVisibility(View.GONE);
                        statusViewHolder.headerText.setVisibility(View.GONE);

                        statusViewHolder.ctaButton.setText("View more rewards");
                        // Each click listener receives the holder, which gives it the adapter
                        // through contentAdapter and the screen through the adapter's viewUi.
                        statusViewHolder.ctaButton.setOnClickListener(new ShareClickListener(statusViewHolder));
                    } else if(status != null &&  status.getFirstCode().equals("envelope_owned_by_user")) {
                        statusViewHolder.amountText.setVisibility(View.GONE);
                        statusViewHolder.headerText.setVisibility(View.GONE);
                        statusViewHolder.claimedIcon.setVisibility(View.VISIBLE);
                        statusViewHolder.claimedIcon.setImageResource(R.drawable.ic_fendatia_claimed);

                        statusViewHolder.ctaButton.setText(R.string.envelope_share_another_fendatia);
                        statusViewHolder.ctaButton.setOnClickListener(new HelpClickListener(statusViewHolder));
                    } else if (status != null) {
                        statusViewHolder.amountText.setVisibility(View.GONE);
                        statusViewHolder.headerText.setVisibility(View.GONE);
                        statusViewHolder.claimedIcon.setVisibility(View.VISIBLE);


                        if(status.getFirstCode().equals("user_not_identity_verified")){
                            // The ID path is taken when there is no session, or the user is selfie
                            // verified or verified. The selfie path is taken only when a session
                            // exists and both checks are false.
                            AppSession session = AppSession.getInstance();
                            if (session == null || session.isSelfieVerified(outerView().getContext()) || session.isVerified(outerView().getContext())) {
                                statusViewHolder.claimedIcon.setImageResource(R.drawable.ic_fendatia_idrequired);
                                statusViewHolder.ctaButton.setText("Submit an ID");
                                statusViewHolder.ctaButton.setOnClickListener(new DetailsClickListener(statusViewHolder));
                            } else {
                                statusViewHolder.claimedIcon.setImageResource(R.drawable.ic_fendatia_selfierequired);
                                statusViewHolder.ctaButton.setText("Take a selfie");
                                statusViewHolder.ctaButton.setOnClickListener(new BackClickListener(statusViewHolder));
                            }
                        } else if(status.getFirstCode().equals("envelope_canceled")){
                            statusViewHolder.claimedIcon.setImageResource(R.drawable.ic_fendatia_claimed);
                            statusViewHolder.ctaButton.setText("View more rewards");
                            statusViewHolder.ctaButton.setOnClickListener(new ContinueClickListener(statusViewHolder));
                        } else {
                            // Remaining codes, including user_already_redeemed, show the received
                            // amount as on success. The amount text is set only when both subtitle
                            // and value are present.
                            BigDecimal amount = pageModel.value;

                            if (pageModel.subtitle != null && amount != null) {
                                statusViewHolder.amountText.setVisibility(View.VISIBLE);
                                statusViewHolder.amountText.setText(AppUtils.formatAmount(pageModel.subtitle, amount, "#,###,##0.00"));
                            }

                            statusViewHolder.claimedIcon.setVisibility(View.GONE);
                            statusViewHolder.headerText.setVisibility(View.VISIBLE);
                            statusViewHolder.headerText.setText("received from " + pageModel.request.title);

                            statusViewHolder.ctaButton.setText("Use your funds");
                            statusViewHolder.ctaButton.setOnClickListener(new DismissClickListener(statusViewHolder));
                        }
                    } else {
                        // normal no errors
                        String currency = pageModel.subtitle;
                        // Unlike the error branch, this branch sets no visibility on amountText or
                        // headerText, so they keep the state left by the layout or by an earlier
                        // bind of this holder.
                        BigDecimal amount = pageModel.value;

                        if (currency != null && amount != null) {
                            statusViewHolder.amountText.setText(AppUtils.formatAmount(currency, amount, "#,###,##0.00"));
                        }

                        statusViewHolder.claimedIcon.setVisibility(View.GONE);
                        statusViewHolder.headerText.setText("received from " + pageModel.request.title);

                        statusViewHolder.ctaButton.setText("Use your funds");
                        statusViewHolder.ctaButton.setOnClickListener(new RetryClickListener(statusViewHolder));
                    }

                    break;

                case 2:
                    // Stays empty when recipient is null or either date fails to parse, so the
                    // label then ends at " claimed".
                    String duration = "";

                    if(pageModel.request.recipient != null) {
                        try {
                            // recipient and currency are both parsed as ISO dates, and the end
                            // minus the start in milliseconds is passed to formatDuration.
                            Date cd = WalletUtils.parseIsoDate(pageModel.request.recipient);
                            Date cs = WalletUtils.parseIsoDate(pageModel.request.currency);
                            duration = " in " + AppUtils.formatDuration(cd.getTime() - cs.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ClaimantsHeaderViewHolder claimantsHeaderViewHolder = (ClaimantsHeaderViewHolder) holder;
                    // The label is singular only for exactly one item: 1 item gives "1 Ang Pao
                    // claimed", while 0 or 3 items give "0 Ang Paos claimed" or "3 Ang Paos
                    // claimed", each followed by duration.
                    String labelFendaTia = pageModel.request.items.size() == 1 ? "Ang Pao" : "Ang Paos";
                    String claimedText = " claimed";
                    claimantsHeaderViewHolder.envelopesOpenedText.setText(pageModel.request.items.size() + " " + labelFendaTia + claimedText + duration);
                    break;

                case 3:
                    RedemptionViewHolder redemptionViewHolder = (RedemptionViewHolder) holder;

                    // Claimant rows start at position 3, so position 4 binds items.get(1). The
                    // item's request is then set to the envelope's request, so the date code below
                    // can read request.currency.
                    RedEnvelopeItem item = pageModel.request.items.get(position - 3);
                    item.request = pageModel.request;

                    // The symbol keeps the trailing space appended here unless the trimmed code is
                    // PHP, which is replaced by the peso sign. So "USD" renders as "USD  1,234.50"
                    // and "PHP" as "₱ 1,234.50".
                    StringBuilder currencyBuilder = new StringBuilder();
                    currencyBuilder.append(item.subtitle).append(" ");
                    String currencySymbol = currencyBuilder.toString();

                    if (currencySymbol.trim().equals("PHP")) {
                        currencySymbol = "\u20B1";
                    }

                    // A new formatter is built on each bind; its pattern groups thousands and
                    // keeps two decimals, so 1234.5 becomes 1,234.50.
                    DecimalFormat formatter = new DecimalFormat("#,###,##0.00");

                    redemptionViewHolder.nameText.setText(item.reference);
                    redemptionViewHolder.amountText.setText(currencySymbol + " " + formatter.format(item.value));
                    // Shows the time from request.currency to the item's label, both parsed as ISO
                    // dates. Any exception clears the text rather than leaving a recycled value.
                    try {
                        Date cdate = WalletUtils.parseIsoDate(item.label);
                        Date csignup = WalletUtils.parseIsoDate(item.request.currency);
                        long diff = cdate.getTime() - csignup.getTime();
                        redemptionViewHolder.dateText.setText(AppUtils.formatDuration(diff));
                    } catch (Exception e) {
                        e.printStackTrace();
                        redemptionViewHolder.dateText.setText("");
                    }

                    // Reset to the default avatar first, so a recycled row does not keep another
                    // claimant's picture when detail is null.
                    redemptionViewHolder.avatarImage.setImageResource(R.drawable.profile);
                    if (item.detail != null) {
                         WalletUtils.getSessionComponent(redemptionViewHolder.avatarImage.getContext())
                                .load(item.detail)
                                .placeholder(R.drawable.profile)
                                .into(redemptionViewHolder.avatarImage);
                    }

                    // Hidden first and shown only for enabled items, for the same recycling
                    // reason.
                    redemptionViewHolder.winnerIcon.setVisibility(View.GONE);

                    if(item.enabled) {
                        redemptionViewHolder.winnerIcon.setVisibility(View.VISIBLE);
                    }

                    break;

                case 4:
                    // The footer has nothing to bind.
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    break;

            }
        }


        // Header, status and claimants header come first, then one row per claimant, then the footer.
        @Override
        public int getItemViewType(int position) {
            if (position < 3) {
                return position;
            }

            // With 2 items, positions 3 and 4 are claimant rows (type 3) and position 5 is the
            // footer (type 4).
            return position >= 3 && position < pageModel.request.items.size() + 3 ? 3 : 4;
        }

        @Override
        public int getItemCount() {
            // There are always at least 4 rows, because the header, status, claimants header and
            // footer appear even with no claimants; 2 items give 3 + 2 + 1 = 6.
            return 3 + pageModel.request.items.size() + 1;
        }

        /**
         * Explicit reference to the enclosing screen, used for its cover view and context.
         */
        private FendaTiaReceiveViewUiImpl outerView() {
            return FendaTiaReceiveViewUiImpl.this;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public ImageView coverImage;
            public RoundedImageView senderImage;
            public TextView messageText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.headerCover);
                senderImage = itemView.findViewById(R.id.senderImage);
                messageText = itemView.findViewById(R.id.messageText);
            }
        }

        public class StatusViewHolder extends RecyclerView.ViewHolder {
            /**
             * Public back-reference: code given this holder, such as the click listeners set in
             * onBindViewHolder, can reach the adapter and, through viewUi, the screen.
             */
            public final ContentAdapter contentAdapter = ContentAdapter.this;
            public ShimmerTextView amountText;
            public TextView headerText;
            public ImageView claimedIcon;
            public Button ctaButton;

            public StatusViewHolder(View itemView) {
                super(itemView);
                amountText = itemView.findViewById(R.id.amountText);
                headerText = itemView.findViewById(R.id.headerText);
                claimedIcon = itemView.findViewById(R.id.claimedView);
                ctaButton = itemView.findViewById(R.id.cta);
            }
        }

        public class ClaimantsHeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView envelopesOpenedText;

            public ClaimantsHeaderViewHolder(View itemView) {
                super(itemView);
                envelopesOpenedText = itemView.findViewById(R.id.envelopesOpenedText);
            }
        }

        public class RedemptionViewHolder extends RecyclerView.ViewHolder {
            public TextView dateText;
            public TextView nameText;
            public RoundedImageView avatarImage;
            public ImageView winnerIcon;
            public TextView amountText;

            public RedemptionViewHolder(View itemView) {
                super(itemView);

                dateText = itemView.findViewById(R.id.dateText);
                nameText = itemView.findViewById(R.id.nameText);
                avatarImage = itemView.findViewById(R.id.nonBadgeImage);
                winnerIcon = itemView.findViewById(R.id.isWinnerIcon);
                amountText = itemView.findViewById(R.id.amountText);
            }
        }

        /**
         * The footer has no child views to bind; only FooterOffsetDecoration changes how much
         * space it takes.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    // Pushes the footer down so that it fills the space left below the other items.
    public class FooterOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the last adapter position gets an offset; every other item keeps zero offsets.
            int totalItems = parent.getAdapter().getItemCount();
            boolean isLastItem = parent.getChildAdapterPosition(view) == totalItems - 1;

            if (isLastItem) {
                int requiredHeight = 0;
                int spaceHeight = 0;

                // After a structural change, a footer that has not been measured yet reports a
                // height of 0, which cannot be used. So a provisional top offset of 5000 is set,
                // and an AdapterRefreshRunnable holding this decoration and the list is posted to
                // run later on the UI thread.
                if (view.getHeight() == 0 && state.didStructureChange()) {
                    outRect.set(0, 5000, 0, 0);

                    view.post(new AdapterRefreshRunnable(this, parent));
                } else {
                    int parentHeight = parent.getHeight();

                    // Sums the heights of the attached children except the last one, which is
                    // taken to be the footer; the clamp to totalItems keeps the loop within the
                    // adapter's count.
                    int childCount = Math.min(parent.getChildCount(), totalItems);
                    for (int i = 0; i < childCount - 1; ++i) {
                        spaceHeight += parent.getChildAt(i).getHeight();
                    }

                    requiredHeight = view.getHeight() + spaceHeight;
                    // Example: a 1000 px list whose other children are 200 + 300 + 100 = 600 px,
                    // with a 150 px footer, needs 750 px, so the footer gets a 250 px top offset.
                    // A negative remainder is clamped to 0.
                    int remainingHeight = parentHeight - requiredHeight;

                    outRect.set(0, remainingHeight < 0 ? 0 : remainingHeight, 0, 0);
                }
            }
        }
    }
}
