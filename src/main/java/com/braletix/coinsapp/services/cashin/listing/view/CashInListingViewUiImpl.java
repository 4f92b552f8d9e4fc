/*
 * Builds the cash-in listing screen from a layout and fills it as the presenter pushes data.
 * Categories become tappable rows, outlet groups become icon strips inside the matching row,
 * featured outlets are laid out two per row, and promotions are paged in a ViewPager. Rows are
 * tagged with their category id and featured views with their outlet id. Later calls such as
 * showOutletGroups, showOptions and showSummary find their target view by that tag, so the views
 * must already exist when they run. User actions are forwarded to every listener returned by
 * getListeners(), and only the progress and empty-result dialogs are kept in fields.
 */
package com.braletix.coinsapp.services.cashin.listing.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.feed.PromotionPagerAdapter;
import outlet.view.OutletListMarker;
import outlet.view.OutletListView;
import app.cashout.sources.CategoryIconMapper;
import app.cashout.outlets.OutletGroup;
import app.ui.handlers.CashOutItemView;
import app.ui.handlers.FeaturedOutletView;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;
import app.model.options.OptionSet;

import wallet.util.WalletUtils;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.core.content.ContextCompat;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.LinkedList;
import java.util.List;

/**
 * Receives OutletListPresenter listeners, which get every user action from this screen.
 */
public class CashInListingViewUiImpl extends BaseLifecycleAwareObservableViewUi<OutletListView.OutletListPresenter> implements OutletListView, OutletListMarker {

    /**
     * Side padding of the pager in pixels, 32dp converted with the screen density;
     * showBeneficiaries reuses it to work out the edge-page shift.
     */
    public final int pagePadding;
    public LinearLayout cashInContainer;
    public LinearLayout featuredOutletsContainer;

    /**
     * Supplies category icons, both for the category rows and as the placeholder while an
     * outlet-group image loads.
     */
    public CategoryIconMapper colorMapper;
    /**
     * Kept so setLoading can tell whether a dialog is already up and can dismiss that same
     * instance later; null until the first load.
     */
    public ProgressDialog progressDialog;
    /**
     * Held in a field because the button handlers of the empty-result dialog cancel it through
     * this reference; it is replaced on each showEmpty call.
     */
    public AlertDialog errorDialog;
    /**
     * Created once here; showBeneficiaries swaps its items and binds it to the pager again.
     */
    public final PromotionPagerAdapter adapter;
    public final ViewPager viewPager;
    public TextView preferredOptionsLabel;
    public View promosDivider;


    public CashInListingViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent, FragmentManager fragmentManager) {
        super(viewHost, inflater, parent);
        cashInContainer = (LinearLayout) findViewById(R.id.cashInContainer);
        featuredOutletsContainer = (LinearLayout) findViewById(R.id.featuredOutletsContainer);
        preferredOptionsLabel = (TextView) findViewById(R.id.preferred_options_label);
        colorMapper = new CategoryIconMapper();


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        promosDivider = findViewById(R.id.promosDivider);

        //view pager
        adapter = new PromotionPagerAdapter(getContext(), fragmentManager);
        // With clipToPadding off, the 32dp side padding leaves room for neighbouring pages to show
        // at the edges; at a density of 2.0 this is 64 px.
        pagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources().getDisplayMetrics());
        viewPager.setClipToPadding(false);
        viewPager.setPadding(pagePadding, 0, pagePadding, 0);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        // Sets an 8dp gap between pages; showBeneficiaries subtracts the same 8dp from
        // pagePadding.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Shows the label, or hides it with GONE so it takes no space in the layout.
     */
    public void setPreferredOptionsVisible(boolean visible) {
        if(visible){
            preferredOptionsLabel.setVisibility(View.VISIBLE);
        }else{
            preferredOptionsLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashin_listing;
    }

    @Override
    public void showLimit(int limit) {
        // Default text for any limit other than 2, 3 or 4; for example, limit 1 or 5 shows this
        // literal.
        String verifyMessage = "This option requires additional verification";
        if(limit == 2)
        {
            verifyMessage = getContext().getString(R.string.id_verification_required);
        }
        else if(limit == 3 || limit == 4)
        {
            verifyMessage = getContext().getString(R.string.address_verification_required);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);

        // Verify closes the dialog first, then asks every listener to open verification.
        builder.setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                for (OutletListPresenter presenter : getListeners())
                {
                    presenter.openVerification();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setMessage(verifyMessage);
        builder.show();
    }

    @Override
    public void setLoading(boolean loading) {
        if(loading)
        {
            // Creates a new dialog only when none is visible, then returns so the dismiss below is
            // skipped.
            if(progressDialog == null || !progressDialog.isShowing())
            {
                // ProgressDialog.show creates and displays the dialog in one call, and the
                // returned instance replaces any earlier one in the field.
                progressDialog = ProgressDialog.show(getContext(), null, "Getting your cash in options ready...");
                return;
            }
        }
        //reached when loading ends, or when loading starts while the dialog is already showing
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showPayees(List<Outlet> outlets) {
        // Shows the label before the views are added; addPaymentOptionViews appends rows and does
        // not clear earlier ones.
        setPreferredOptionsVisible(true);
        addPaymentOptionViews(outlets);
    }

    @Override
    public void showError() {
        // Builds an email-verification prompt: the positive button, labelled verify, closes the
        // dialog and asks listeners to open email update.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);

        builder.setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                for (OutletListPresenter presenter : getListeners())
                {
                    presenter.openUpdateEmail();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setMessage(getContext().getResources().getString(R.string.email_verification_requred));
        builder.show();
    }

    @Override
    public void showEmpty() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);

        // Retry asks listeners to refresh before closing the dialog through the errorDialog field.
        builder.setPositiveButton(getContext().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (OutletListPresenter presenter : getListeners())
                {
                    presenter.refreshOutlets();
                }
                errorDialog.cancel();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel tells listeners to close the screen, then closes the dialog.
                for (OutletListPresenter presenter : getListeners())
                {
                    presenter.onClose();
                }
                errorDialog.cancel();
            }
        });
        builder.setMessage("An error occurred while loading available cash in options.");

        // Uses create() then show(), not builder.show(), so the instance can be stored for the
        // button handlers above.
        errorDialog = builder.create();
        errorDialog.show();


    }

    @Override
    public void showOutletGroups(String category, List<OutletGroup> outlets, List<String> favoriteGroups) {
        // Walks the category rows made by showCategories and works only on the one whose tag
        // equals category; if no row matches, nothing happens.
        int cashInCount = cashInContainer.getChildCount();

        for (int i=0; i<cashInCount; i++)
        {
            View cashInGroup = cashInContainer.getChildAt(i);
            if(category.equals(cashInGroup.getTag()))
            {
                LinearLayout outletsContainer = cashInGroup.findViewById(R.id.outletsContainer);
                // Each group becomes a 72dp square image with an 8dp right gap. Images are
                // appended after any already in the container, so a second call for the same
                // category adds the groups again.
                for (OutletGroup group: outlets) {
                    String imageUrl = "";
                    // displayName is used as the image address; when it is empty or null, imageUrl
                    // stays "".
                    if(!TextUtils.isEmpty(group.displayName))
                        imageUrl = group.displayName;
                    ImageView view = new ImageView(getContext());
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    view.setPadding(1, 1, 1, 1);
                    view.setBackgroundResource(R.drawable.border_neutral20);

                    // The category icon, or the generic cash-in icon as fallback, shows as the
                    // placeholder until the image loads.
                    WalletUtils.getSessionComponent(getContext()).load(imageUrl).placeholder(colorMapper.iconFor(category, R.drawable.ic_category_cash_in)).into(view);

                    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,  getContext().getResources().getDisplayMetrics());
                    int outletSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,  getContext().getResources().getDisplayMetrics());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(outletSize, outletSize);
                    params.rightMargin = spacing;

                    outletsContainer.addView(view, params);

                    // Each listener captures its own group, so a click reports that group to all
                    // listeners.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (OutletListPresenter presenter : getListeners())
                            {
                                presenter.onOutletGroupSelected(group);
                            }
                        }
                    });
                }
                // An empty list hides the strip; any other list makes it visible.
                if(outlets.size() == 0)
                    outletsContainer.setVisibility(View.GONE);
                else
                    outletsContainer.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void showBeneficiaries(List<OptionSet> items) {
        // Shows the pager first; the zero-item branch below hides it again.
        viewPager.setVisibility(View.VISIBLE);
        //pager
        LinkedList<OptionSet> olist = new LinkedList<>();
        olist.addAll(items);
        adapter.items = olist;
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Branches on the item count: one page, several pages, or none.
        if(items.size() == 1)
        {
            //disable touch for only one item
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        else if(items.size() > 1)
        {
            //shift the first and last pages by the padding minus the page margin
            int translation = pagePadding - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer(){
                @Override
                public void transformPage(View view, float position) {
                    // Decides by the current item, not by position, so every visible page moves
                    // the same way: left by translation on the first page, right on the last, and
                    // not at all between them.
                    if(viewPager.getCurrentItem() == 0)
                    {
                        view.setTranslationX(-translation);
                    }
                    else if(viewPager.getCurrentItem() == adapter.getCount()-1)
                    {
                        view.setTranslationX(translation);
                    }
                    else
                    {
                        view.setTranslationX(0f);
                    }
                }
            });
        }
        else
        {
            // With no items, both the pager and its divider are removed from the layout.
            viewPager.setVisibility(View.GONE);
            promosDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCategories(List<OutletCategoryDto> outletCategories) {
        // Appends one row per category without clearing earlier rows; each row is tagged with the
        // category id, which showOutletGroups and showOptions later match.
        for (final OutletCategoryDto category:outletCategories) {
            String id = category.getId();
            int resId = colorMapper.iconFor(id);
            CashOutItemView cashInItem = new CashOutItemView(getContext(), 0);
            cashInItem.bind(resId, category.getName(), category.getFeeInfo(), category.getPayoutDuration());
            cashInItem.setTag(id);
            cashInContainer.addView(cashInItem);
            // A category with exactly one outlet id gets a Select call to action and, on click,
            // goes straight to that outlet; a null array or any other count opens the outlet list
            // instead.
            if(category.getOutletIds() != null && category.getOutletIds().length == 1)
                cashInItem.setCtaText("Select");
            cashInItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //track cashin category selected
                    Analytics tracker = Analytics.with(getContext());
                    Properties params = new Properties();
                    params.put("payment_outlet_category_id", v.getTag());
                    tracker.track("Choose Cash In Category", params, null);

                    if(category.getOutletIds() != null && category.getOutletIds().length == 1)
                    {
                        for (OutletListPresenter presenter : getListeners())
                        {
                            presenter.selectOutlet(category.getOutletIds()[0]);
                        }
                    }
                    else
                    {
                        for (OutletListPresenter presenter : getListeners())
                        {
                            // Passes the category name as both the first and the third argument,
                            // with the id from the row tag between them.
                            presenter.openOutletList(category.getName(), (String)v.getTag(), category.getName());
                        }
                    }
                }
            });
        }
    }


    @Override
    public void showSummary(List<DatedValue> summary) {
        // Updates the estimate on each featured outlet view whose tag equals the item name; items
        // with an empty name are skipped.
        for (DatedValue item: summary) {
            final String name = item.name;
            if(!TextUtils.isEmpty(name))
            {
                // There is nothing to update until addPaymentOptionViews has added rows.
                if(featuredOutletsContainer == null || featuredOutletsContainer.getChildCount() <= 0)
                    continue;

                // findViewWithTag also searches inside the horizontal rows, so featured views
                // nested there are found.
                View child = featuredOutletsContainer.findViewWithTag(name);
                if(child != null)
                {
                    // Treats any view carrying this tag as a FeaturedOutletView.
                    FeaturedOutletView view = (FeaturedOutletView) child;
                    view.setEstimate(item.expiresAt);
                }
            }

        }
    }

    @Override
    public void showOptions(List<DatedValue> summary) {
        // Works like showSummary, but sets estimates on the category rows in cashInContainer.
        for (DatedValue item: summary) {
            final String name = item.name.substring(12);//strip the 12-character prefix to get the category id
            View child = cashInContainer.findViewWithTag(name);
            if(child != null)
            {
                CashOutItemView view = (CashOutItemView) child;
                view.setEstimate(item.expiresAt);
            }

        }
    }

    public void addPaymentOptionViews(List<Outlet> outlets)
    {
        //2 options per child
        int numColumns = 2;
        int count = 0;
        // Width 0 with weight 1 gives every cell in a row an equal share; the same params object
        // is reused for every cell.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
        );

        // Current row; it stays null when outlets is empty.
        LinearLayout horizontalLayout = null;

        for (int i=0; i<outlets.size(); i++){

            // count goes back to 0 after two cells, which starts a new row below.
            if(count == numColumns)
                count=0;

            //create the featured outlet view
            final Outlet outlet = outlets.get(i);
            FeaturedOutletView view = new FeaturedOutletView(getContext(), 0);
            view.bind(outlet);
            // The tag is the outlet id, which showSummary matches against item names.
            view.setTag(outlet.id);

            //add click listener to the whole view
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OutletListPresenter presenter : getListeners())
                    {
                        presenter.onOutletSelected(outlet);
                    }
                }
            });


            // Each new row shows the small spacer drawable only between its cells.
            if(count == 0)
            {
                horizontalLayout = new LinearLayout(getContext());
                horizontalLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.spacer_small));
                horizontalLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                featuredOutletsContainer.addView(horizontalLayout);
            }

            horizontalLayout.addView(view, param);
            count++;
        }
        // With an odd count the last row holds one cell. An empty View with the same weight fills
        // the second slot so that cell stays half width; for example, 3 outlets give row 1 as A|B
        // and row 2 as C|blank.
        if(count == 1 && horizontalLayout != null)
        {
            horizontalLayout.addView(new View(getContext()), param);
        }
    }

}
