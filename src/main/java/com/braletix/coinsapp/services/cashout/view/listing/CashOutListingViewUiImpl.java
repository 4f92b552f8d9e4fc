/*
 * Builds and updates the cash-out listing screen's views and passes user taps to every registered
 * CashOutListingView.Listener. Categories become tagged rows in one container, and later calls
 * find rows by that tag to add group icons or set estimates, so showCategories must run before
 * showGroups and showPromotions. Featured outlets are laid out two per row, and their views are
 * kept in outletViews so that showOutlets can set estimates on them. The loading, error,
 * verification and retry dialogs are created here, and their button taps are routed back to the
 * listeners.
 */
package com.braletix.coinsapp.services.cashout.view.listing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;
import app.cashout.sources.CategoryIconMapper;
import app.cashout.outlets.OutletGroup;
import app.cashout.listing.CashOutListingView;
import app.ui.handlers.CashOutItemView;
import app.ui.handlers.FeaturedOutletView;

import wallet.util.WalletUtils;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.LinkedList;
import java.util.List;

public class CashOutListingViewUiImpl extends BaseLifecycleAwareObservableViewUi<CashOutListingView.Listener>
        implements CashOutListingView {

    /**
     * Holds the load-error dialog from showEmpty; its buttons cancel this reference.
     */
    public AlertDialog retryDialog;
    /**
     * Shared by showError and showRetry. Each call replaces it, and the buttons of both dialogs
     * cancel whichever dialog it holds at that moment.
     */
    public AlertDialog verifyDialog;
    /**
     * Set each time setLoading(true) runs; setLoading(false) dismisses only the dialog it
     * currently holds.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds one row per category, each tagged with its category id.
     */
    public LinearLayout categoriesContainer;
    public LinearLayout featuredOutletsContainer;
    public TextView preferredOptionsLabel;
    public CategoryIconMapper iconResolver;
    public TextView viewPastCashOutsButton;
    /**
     * Null until showFavorites runs; showOutlets skips every item while it is null.
     */
    public LinkedList<FeaturedOutletView> outletViews;
    public View previousCashOutsContainer;

    public CashOutListingViewUiImpl(Lifecycle lifecycleOwner, LayoutInflater inflater, ViewGroup parent) {
        super(lifecycleOwner, inflater, parent);
        categoriesContainer = (LinearLayout) findViewById(R.id.cashOutContainer);
        featuredOutletsContainer = (LinearLayout) findViewById(R.id.featuredOutletsContainer);
        preferredOptionsLabel = (TextView) findViewById(R.id.preferred_options_label);
        iconResolver = new CategoryIconMapper();
        viewPastCashOutsButton = (TextView) findViewById(R.id.viewPastCashOutsBtn);
        previousCashOutsContainer = findViewById(R.id.previousCashOutsContainer);

        // Each listener's onRetry is called; the activity uses it to open the previous cash outs
        // list.
        viewPastCashOutsButton.setOnClickListener(view -> {
            for (Listener listener : getListeners()) {
                listener.onRetry();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashout_listing;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the label takes no space when hidden.
     */
    public void setPreferredLabelVisible(boolean visible) {
        if (visible) {
            preferredOptionsLabel.setVisibility(View.VISIBLE);
        } else {
            preferredOptionsLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the category row whose tag equals categoryId and appends one square icon per group to
     * that row's outlet container. categoryId must be non-null. An empty list hides the container,
     * and icons from earlier calls are not removed.
     */
    @Override
    public void showGroups(String categoryId, List<OutletGroup> outletGroups) {
        int childCount = categoriesContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = categoriesContainer.getChildAt(i);
            // The tag is the category id set by showCategories; rows with other tags are skipped.
            if (categoryId.equals(child.getTag())) {
                LinearLayout outletsLayout = child.findViewById(R.id.outletsContainer);
                if (outletGroups.size() == 0) {
                    outletsLayout.setVisibility(View.GONE);
                } else {
                    outletsLayout.setVisibility(View.VISIBLE);
                    for (OutletGroup outletGroup : outletGroups) {
                        // The group's display name is passed to the image loader as the URL; a
                        // null or empty value becomes "".
                        String iconUrl = outletGroup.displayName;
                        if (TextUtils.isEmpty(iconUrl)) {
                            iconUrl = "";
                        }
                        ImageView imageView = new ImageView(getContext());
                        imageView.setBackgroundResource(R.drawable.border_neutral20);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setPadding(1, 1, 1, 1);
                        WalletUtils.getSessionComponent(getContext())
                                .load(iconUrl)
                                .placeholder(iconResolver.iconFor(categoryId, R.drawable.ic_category_cash_in))
                                .into(imageView);
                        // dp values are converted with the screen density. At a density of 2.0, 8
                        // dp gives a 16 px right margin and 72 dp gives a 144 px square; the int
                        // cast drops fractions.
                        int right = (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getContext().getResources().getDisplayMetrics());

                        int pixelDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                                getContext().getResources().getDisplayMetrics());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelDim, pixelDim);
                        layoutParams.rightMargin = right;
                        outletsLayout.addView(imageView, layoutParams);
                        // outletGroup is the loop variable, fixed for each pass, so each icon
                        // reports its own group.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (Listener listener : getListeners()) {
                                    listener.onGroupSelected(outletGroup);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Appends one CashOutItemView per category, tagged with the category id so that showGroups and
     * showPromotions can find it later; calling it again adds duplicate rows.
     */
    @Override
    public void showCategories(List<OutletCategoryDto> categories) {
        for (final OutletCategoryDto outletCategory : categories) {
            String categoryId = outletCategory.getId();
            int iconRes = iconResolver.iconFor(categoryId);
            CashOutItemView categoryView = new CashOutItemView(getContext(), 1);
            categoryView.bind(iconRes, outletCategory.getName(), outletCategory.getFeeInfo(), outletCategory.getPayoutDuration());
            categoryView.setTag(categoryId);
            categoriesContainer.addView(categoryView);
            // A category with exactly one outlet id gets "Select" as its button text and selects
            // that outlet directly on tap; any other count, or null ids, opens the category's
            // outlet list instead.
            if (outletCategory.getOutletIds() != null && outletCategory.getOutletIds().length == 1) {
                categoryView.setCtaText("Select");
            }
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics analytics = Analytics.with(getContext());
                    Properties properties = new Properties();
                    Object tag = view.getTag();
                    // The tag is the category id set above, so the event reports the same id the
                    // row was built with.
                    properties.put("payment_outlet_category_id", tag);
                    analytics.track("Choose Cash Out Category", properties, null);
                    if (outletCategory.getOutletIds() != null && outletCategory.getOutletIds().length == 1) {
                        for (Listener listener : getListeners()) {
                            // A new Outlet with only its id set is built for each listener; its
                            // other fields keep their defaults.
                            Outlet outlet = new Outlet();
                            outlet.id = outletCategory.getOutletIds()[0];
                            listener.onOutletSelected(outlet);
                        }
                    } else {
                        for (Listener listener : getListeners()) {
                            // The activity answers by opening the outlet list for this category.
                            listener.onResult(outletCategory.getId(), outletCategory.getName());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            // ProgressDialog.show creates and shows a new dialog on each call, replacing the
            // stored reference.
            progressDialog = ProgressDialog.show(getContext(), null, "Getting your cash out options ready...");
        } else {
            // The guard keeps a false call made before any true call, or a repeated false call,
            // from failing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showError() {
        // Email verification prompt. Verify notifies listeners through onBack, which the activity
        // uses to open the email update screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before the listeners are notified, so it is gone when a
                // listener starts another screen.
                verifyDialog.cancel();
                for (Listener listener : getListeners()) {
                    listener.onBack();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                verifyDialog.cancel();
            }
        });
        builder.setMessage(getContext().getResources().getString(R.string.email_verification_requred));
        verifyDialog = builder.create();
        verifyDialog.show();
    }

    /**
     * Each item's name minus its first 12 characters is taken as a category id, and the matching
     * row gets the item's expiresAt as its estimate.
     */
    @Override
    public void showPromotions(List<DatedValue> secondaryItems) {
        for (DatedValue secondaryItem : secondaryItems) {
            // substring(12) throws StringIndexOutOfBoundsException for names shorter than 12
            // characters; a 15-character name yields its last 3 characters.
            String categoryId = secondaryItem.name.substring(12);
            // findViewWithTag compares tags with equals and returns null when no row has this id,
            // as happens before showCategories has added rows.
            View view = categoriesContainer.findViewWithTag(categoryId);
            if (view != null) {
                ((CashOutItemView) view).setEstimate(secondaryItem.expiresAt);
            }
        }
    }

    @Override
    public void showRetry() {
        // Verification prompt. Verify notifies listeners through onCancel, which the activity uses
        // to open VerificationActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                verifyDialog.cancel();
                for (Listener listener : getListeners()) {
                    listener.onCancel();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                verifyDialog.cancel();
            }
        });
        builder.setMessage(getContext().getResources().getString(R.string.verification_required));
        verifyDialog = builder.create();
        verifyDialog.show();
    }

    /**
     * Sets estimates on featured outlet views whose outlet id equals an item's name. Items with an
     * empty name, and any call made before showFavorites, change nothing.
     */
    @Override
    public void showOutlets(List<DatedValue> primaryItems) {
        for (DatedValue item : primaryItems) {
            String outletId = item.name;
            if (TextUtils.isEmpty(outletId)) {
                continue;
            }
            if (outletViews == null) {
                continue;
            }
            for (FeaturedOutletView outletView : outletViews) {
                // Every matching view is updated, so duplicate outlet ids each get the estimate;
                // getOutletId must not return null.
                if (outletView.getOutletId().equals(outletId)) {
                    outletView.setEstimate(item.expiresAt);
                }
            }


        }
    }

    @Override
    public void hideContent() {
        // Hides the previous-cash-outs section; showLimitsReached shows it again.
        previousCashOutsContainer.setVisibility(View.GONE);
    }

    /**
     * Lays featured outlets out in rows of two equal-width cells and records each view in a new
     * outletViews list for showOutlets. For three outlets, the first row holds the first two and
     * the second row holds the third plus a blank filler.
     */
    @Override
    public void showFavorites(List<Outlet> types) {
        setPreferredLabelVisible(true);
        // Width 0 with weight 1 gives every cell in a row the same share of the width; the same
        // params object is reused for all cells.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        outletViews = new LinkedList<>();

        final int maxColumns = 2;
        int columns = 0;
        LinearLayout itemRow = null;
        for (int i = 0; i < types.size(); i++) {
            // Resets the counter after two cells, so the next outlet starts a new row.
            if (columns == maxColumns) {
                columns = 0;
            }
            final Outlet outlet = types.get(i);
            FeaturedOutletView outletItem = new FeaturedOutletView(getContext(), 1);
            outletItem.bind(outlet);
            outletItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics analytics = Analytics.with(getContext());
                    Properties properties = new Properties();
                    String outletId = outlet.id;
                    properties.put("payment_outlet_id", outletId);
                    analytics.track("Choose Cash Out Option", properties, null);
                    for (Listener listener : getListeners()) {
                        listener.onOutletSelected(outlet);
                    }
                }
            });
            outletViews.add(outletItem);
            // At the start of each pair, a new horizontal row with a small spacer between its
            // cells is added.
            if (columns == 0) {
                itemRow = new LinearLayout(getContext());
                itemRow.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.spacer_small));
                itemRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                itemRow.setOrientation(LinearLayout.HORIZONTAL);
                featuredOutletsContainer.addView(itemRow);
            }


            itemRow.addView(outletItem, params);
            columns += 1;
        }

        // An odd count leaves one cell in the last row, and the blank view takes the second half
        // so that cell keeps half width instead of stretching. An empty list leaves itemRow null
        // and adds nothing.
        if (columns == 1 && itemRow != null) {
            View blankView = new View(getContext());
            itemRow.addView(blankView, params);
        }
    }

    @Override
    public void showLimitsReached() {
        previousCashOutsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        // Load-failure dialog. Retry asks listeners to reload through onConfirm, and Cancel calls
        // onRefresh, which the activity answers by closing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (Listener listener : getListeners()) {
                    // Listeners are notified before the dialog is cancelled.
                    listener.onConfirm();
                }
                retryDialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (Listener listener : getListeners()) {
                    listener.onRefresh();
                }
                retryDialog.cancel();
            }
        });
        builder.setMessage("An error occurred while loading available cash-in options.");
        retryDialog = builder.create();
        retryDialog.show();
    }
}
