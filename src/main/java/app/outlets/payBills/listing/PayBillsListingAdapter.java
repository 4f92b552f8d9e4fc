/*
 * Lays out the pay-bills listing as one vertical list: a header, optional promotion, favorites and
 * featured sections, a show-all row, one cell per outlet group, and a footer. The three has-flags
 * decide which optional rows exist and so shift every later position, and getItemCount,
 * getItemViewType and the index math in onBindViewHolder must agree on that order. Section rows
 * embed the child adapters passed in, filling them from this adapter's lists at bind time. The
 * setters replace a list, hide a section when given an empty one, and refresh the adapters.
 * Retries and taps leave through PayBillsListingListener.
 */
package app.outlets.payBills.listing;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.faltenreich.skeletonlayout.SkeletonLayout;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;

import app.bills.ui.home.BillsView;
import app.cashout.outlets.OutletGroup;
import app.config.AppUtils;
import app.feed.PromotionPagerAdapter;
import app.image.glide.GlideRequestBuilder;
import app.model.favorite.Transaction;
import app.model.options.OptionSet;
import app.model.outlet.Outlet;
import app.promotions.ui.PromotionsViewHolder;

import wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PayBillsListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the values only need to be distinct.
     */
    private static final int PROMOTION_ITEM = 0;

    private static final int FAVORITE_ITEM = 1;

    private static final int FEATURED_ITEM = 2;

    private static final int SHOW_ALL_ITEM = 3;

    /**
     * Package-visible so GridSpacingDecoration can pick out outlet group cells.
     */
    static final int OUTLET_GROUP_ITEM = 4;

    private static final int HEADER_ITEM = 5;

    private static final int FOOTER_ITEM = 6;

    /**
     * Receives section retries and supplies the BillsView listeners that show-all and group taps
     * fan out to.
     */
    public final PayBillsListingListener listener;

    /**
     * The child adapters come from the caller; this class swaps their item lists and notifies them
     * when the matching row binds.
     */
    public final PromotionPagerAdapter promotionsAdapter;

    public final FavoritesAdapter favoritesAdapter;

    public final FeaturedOutletsAdapter featuredAdapter;

    /**
     * Source list for the featured row, copied into featuredAdapter.outlets on every bind of that
     * row.
     */
    public final List<Outlet> featuredOutlets;

    /**
     * Each entry becomes one cell after the show-all row, and entries reporting isUnnamed are
     * drawn as skeletons.
     */
    public final List<OutletGroup> favoriteOutlets;

    public final List<Transaction> favorites;

    /**
     * Assigned by reference to promotionsAdapter.items on bind, so the pager adapter and this
     * class share the same list.
     */
    public final LinkedList<OptionSet> promotions;

    /**
     * When a show flag is true, that row's retry control is shown and calls onSectionRetryClicked
     * with its section id: 1 promotions, 2 favorites, 3 featured, 4 show-all row.
     */
    public boolean showPromotionsAll;

    public boolean showFavoritesAll;

    public boolean showFeaturedAll;

    public boolean showAllVisible;

    /**
     * Each presence flag starts true, so before data arrives the favorites and featured rows
     * render with skeletons. The setters below only ever set a flag to false, on an empty list.
     */
    public boolean hasPromotions;

    public boolean hasFavorites;

    public boolean hasFeatured;

    public PayBillsListingAdapter(
            final PromotionPagerAdapter promotionsAdapter,
            final FavoritesAdapter favoritesAdapter,
            final FeaturedOutletsAdapter featuredAdapter,
            final PayBillsListingListener listener) {
        this.promotionsAdapter = promotionsAdapter;
        this.favoritesAdapter = favoritesAdapter;
        this.featuredAdapter = featuredAdapter;
        this.listener = listener;
        this.featuredOutlets = new ArrayList<>();
        this.favoriteOutlets = new ArrayList<>();
        this.favorites = new ArrayList<>();
        this.promotions = new LinkedList<>();
        this.hasPromotions = true;
        this.hasFavorites = true;
        this.hasFeatured = true;
    }

    /**
     * This method returns the number of items that the recycler view contains.
     * This includes the promotions item, the favorites item and the featured outlets item when they are shown,
     * the header item, the show all item, the footer item and one item per outlet group.
     */
    @Override
    public int getItemCount() {
        int promotionsSize = hasPromotions ? 1 : 0;
        int favoritesSize = hasFavorites ? 1 : 0;
        int featuredSize = hasFeatured ? 1 : 0;
        int headers = 3;
        int favoriteOutletSize = favoriteOutlets.size();
        // Example: with all three sections shown and 6 outlet groups, the count is 1+1+1+3+6 = 12
        // rows, with the footer at position 11.
        return promotionsSize + favoritesSize + featuredSize + headers + favoriteOutletSize;
    }

    /**
     * Positions resolve top-down: the header, then each present section in the order promotions,
     * favorites, featured, then the show-all row, the outlet groups and finally the footer.
     */
    @Override
    public int getItemViewType(final int position) {
        // Header Item
        if (position == 0) {
            return HEADER_ITEM;
        }
        // Promotion Item: Position is 1 when there are promotions to display
        if (position == 1 && hasPromotions) {
            return PROMOTION_ITEM;
        }
        // Favorite Item: Position is 2 when there are promotions to display
        // Position is 1 when there are NO promotions to display but there ARE favorites to display
        if ((position == 2 && hasPromotions) || (position == 1 && !hasPromotions)) {
            if (hasFavorites) {
                return FAVORITE_ITEM;
            }
        }
        // Featured
        if ((position == 3 && hasPromotions && hasFavorites)
                || (position == 1 && !hasPromotions && !hasFavorites)
                || (position == 2 && (hasPromotions || hasFavorites))) {
            if (hasFeatured) {
                return FEATURED_ITEM;
            }
        }
        // The footer is tested before the show-all test, so the last row never falls through to
        // become an outlet group.
        if (position == getItemCount() - 1) {
            return FOOTER_ITEM;
        }
        else {
            // featuredSize ends as the show-all row's position, one past the last present section.
            // With promotions and featured but no favorites it is 2, then 2, then 3.
            int promotionsSize = hasPromotions ? 2 : 1;
            int favoritesSize = hasFavorites ? promotionsSize + 1 : promotionsSize;
            int featuredSize = hasFeatured ? favoritesSize + 1 : favoritesSize;

            if (featuredSize != position) {
                return OUTLET_GROUP_ITEM;
            }
            else {
                return SHOW_ALL_ITEM;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's own type rather than recomputing the type from the position.
        switch (holder.getItemViewType()) {
            case HEADER_ITEM:
                // Nothing to bind
                break;
            case PROMOTION_ITEM:
                final PromotionsViewHolder promotionsHolder = (PromotionsViewHolder) holder;
                // Pager setup runs on every bind. Turning clipToPadding off lets neighbouring
                // pages draw into the padding, three pages are retained on each side, and pages
                // are separated by a 12 dp margin.
                promotionsHolder.promotionsPager.setClipToPadding(false);
                promotionsHolder.promotionsPager.setOffscreenPageLimit(3);
                // applyDimension scales 12 dp by display density and the cast truncates the
                // result, giving for example 24 px at density 2.0.
                final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        12, promotionsHolder.promotionsPager.getContext().getResources().getDisplayMetrics());
                promotionsHolder.promotionsPager.setPageMargin(margin);
                promotionsHolder.promotionsPager.setAdapter(promotionsAdapter);
                // The adapter is attached before its items are swapped in, and the notify call
                // that follows makes the pager re-read them.
                promotionsAdapter.items = promotions;
                promotionsAdapter.notifyDataSetChanged();

                if (showPromotionsAll) {
                    promotionsHolder.retry.setVisibility(View.VISIBLE);
                    promotionsHolder.retry.setOnClickListener((view) -> listener.onSectionRetryClicked(1));
                }
                else {
                    promotionsHolder.retry.setVisibility(View.GONE);
                }
                if (promotions.size() == 1) {
                    // A single promotion: swallow touches so the pager cannot be swiped
                    promotionsHolder.promotionsPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(final View v, final MotionEvent event) {
                            return true;
                        }
                    });
                }
                else {
                    // Clearing the touch listener restores swiping when a reused holder now shows
                    // more than one promotion.
                    promotionsHolder.promotionsPager.setOnTouchListener(null);
                }
                break;
            case FAVORITE_ITEM:
                final FavoritesViewHolder favoritesViewHolder = (FavoritesViewHolder) holder;
                favoritesViewHolder.favoritesRecycler.setAdapter(favoritesAdapter);
                // Copies the favorites into the child adapter's own list rather than sharing it,
                // so a later setFavorites reaches the strip through the rebind that its
                // notifyDataSetChanged triggers.
                favoritesAdapter.favorites.clear();
                favoritesAdapter.favorites.addAll(favorites);
                favoritesAdapter.notifyDataSetChanged();
                if (showFavoritesAll) {
                    favoritesViewHolder.retryButton.setVisibility(View.VISIBLE);
                    favoritesViewHolder.retryButton.setOnClickListener((view) -> listener.onSectionRetryClicked(2));
                }
                else {
                    favoritesViewHolder.retryButton.setVisibility(View.GONE);
                }
                // When hasFavorites is still true but no favorites exist, both the section
                // skeleton and a three-cell skeleton of item_favorite over the recycler are shown.
                if (favorites.isEmpty()) {
                    favoritesViewHolder.skeleton.showSkeleton();
                    SkeletonLayoutUtils.applySkeleton(favoritesViewHolder.favoritesRecycler, R.layout.item_favorite, 3).showSkeleton();
                }
                else {
                    // showOriginal reveals the real strip once favorites exist.
                    favoritesViewHolder.skeleton.showOriginal();
                    favoritesAdapter.notifyDataSetChanged();
                }
                break;
            case FEATURED_ITEM:
                final FeaturedOutletsViewHolder featuredViewHolder = (FeaturedOutletsViewHolder) holder;
                featuredViewHolder.outletsRecycler.setAdapter(featuredAdapter);
                // Copies the featured outlets into the child adapter's list in the same way as the
                // favorites row does.
                featuredAdapter.outlets.clear();
                featuredAdapter.outlets.addAll(featuredOutlets);
                featuredAdapter.notifyDataSetChanged();
                if (showFeaturedAll) {
                    featuredViewHolder.retryButton.setVisibility(View.VISIBLE);
                    featuredViewHolder.retryButton.setOnClickListener((view) -> listener.onSectionRetryClicked(3));
                }
                else {
                    featuredViewHolder.retryButton.setVisibility(View.GONE);
                }
                // The empty case mirrors the favorites row, but uses five item_featured_outlet
                // placeholders.
                if (featuredOutlets.isEmpty()) {
                    featuredViewHolder.skeleton.showSkeleton();
                    SkeletonLayoutUtils.applySkeleton(featuredViewHolder.outletsRecycler, R.layout.item_featured_outlet, 5).showSkeleton();
                }
                else {
                    featuredViewHolder.skeleton.showOriginal();
                    featuredAdapter.notifyDataSetChanged();
                }
                break;
            case SHOW_ALL_ITEM:
                final ShowAllViewHolder showAllHolder = (ShowAllViewHolder) holder;
                if (showAllVisible) {
                    showAllHolder.retryButton.setVisibility(View.VISIBLE);
                    showAllHolder.retryButton.setOnClickListener(v -> listener.onSectionRetryClicked(4));
                }
                else {
                    showAllHolder.retryButton.setVisibility(View.GONE);
                }
                // The show-all row stays a skeleton while there are no groups or the first group
                // isUnnamed, the same test the outlet group cells use to show a skeleton.
                final boolean isSkeleton = favoriteOutlets.isEmpty() || (!favoriteOutlets.isEmpty()
                        && favoriteOutlets.get(0).isUnnamed());
                if (isSkeleton) {
                    showAllHolder.skeleton.showSkeleton();
                }
                else {
                    showAllHolder.skeleton.showOriginal();
                    // The show-all button fans out to every BillsView listener's onRetryClicked.
                    showAllHolder.showAllButton.setOnClickListener((view) -> {
                        for (final BillsView.Listener l : listener.getListeners()) {
                            l.onRetryClicked();
                        }
                    });
                }
                break;
            case OUTLET_GROUP_ITEM:
                // Subtracts the header, the show-all row and each present section. For example,
                // with all three sections present the first group sits at position 5 and maps to
                // 5-2-3 = 0.
                final int index = position - 2 - (hasPromotions ? 1 : 0) - (hasFavorites ? 1 : 0) - (hasFeatured ? 1 : 0);
                final OutletGroupViewHolder outletGroupViewHolder = (OutletGroupViewHolder) holder;
                final OutletGroup outletGroup = favoriteOutlets.get(index);
                // Unnamed groups render as skeletons with the click listener removed, so a
                // recycled cell cannot fire a selection for the group it showed before.
                if (outletGroup.isUnnamed()) {
                    outletGroupViewHolder.skeleton.showSkeleton();
                    outletGroupViewHolder.container.setOnClickListener(null);
                } else {
                    outletGroupViewHolder.skeleton.showOriginal();
                    ((GlideRequestBuilder) WalletUtils.getSessionComponent(outletGroupViewHolder.itemView.getContext())
                            .asDrawable()
                            .load(outletGroup.position))
                            .placeholder(R.drawable.promotions_loading_placeholder)
                            .into(outletGroupViewHolder.logo);
                    outletGroupViewHolder.name.setText(outletGroup.name);
                    // Selecting a group passes the captured group to every listener from
                    // getListeners.
                    outletGroupViewHolder.container.setOnClickListener((v) -> {
                        for (BillsView.Listener l : listener.getListeners()) {
                            l.onCategorySelected(outletGroup);
                        }
                    });
                }
                break;
            case FOOTER_ITEM:
                final FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // The disclaimer text and colours are set again on every bind of the footer.
                footerHolder.footerText.setText("Sample Wallet provides a concierge service for bill payment. Unless explicitly specified, " +
                        "no direct affiliation or endorsement with any provider is implied. All product and company names are " +
                        "trademarks of their respective holder.");
                final Resources resources = footerHolder.itemView.getResources();
                footerHolder.footerText.setTextColor(resources.getColor(R.color.neutral_50));
                footerHolder.footerText.setBackgroundColor(resources.getColor(R.color.neutral_10));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final RecyclerView.ViewHolder holder;
        // Each type inflates its own layout. The default branch builds outlet group cells, so any
        // unlisted type also becomes one.
        switch (viewType) {
            case PROMOTION_ITEM:
                final View promotionsView = inflater.inflate(R.layout.promotions_pager, parent, false);
                holder = new PromotionsViewHolder(promotionsView);
                break;
            case FAVORITE_ITEM:
                final View favoritesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_favorites, parent, false);
                holder = new FavoritesViewHolder(favoritesView);
                break;
            case FEATURED_ITEM:
                final View featuredView = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_featured_outlets, parent, false);
                holder = new FeaturedOutletsViewHolder(featuredView);
                break;
            case SHOW_ALL_ITEM:
                final View showAllView = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_show_all, parent, false);
                holder = new ShowAllViewHolder(showAllView);
                break;
            case FOOTER_ITEM:
                // The footer layout's root view must be a TextView for this cast to succeed.
                final TextView footerView = (TextView) inflater.inflate(R.layout.biller_footer, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
            case HEADER_ITEM:
                final View headerView = inflater.inflate(R.layout.biller_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            default:
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_group, parent, false);
                holder = new OutletGroupViewHolder(view);
        }

        return holder;
    }

    /**
     * An empty list hides the featured row from the next layout pass. A non-empty list does not
     * set hasFeatured back to true. The full notifyDataSetChanged rebinds every row, which repeats
     * the copy into featuredAdapter.
     */
    public void setFeaturedOutlets(final List<Outlet> outlets) {
        if (outlets.isEmpty()) {
            hasFeatured = false;
        }
        this.featuredOutlets.clear();
        this.featuredOutlets.addAll(outlets);
        this.featuredAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * Same contract as setFeaturedOutlets for promotions. Because the list is shared by reference,
     * the pager adapter sees the new items even before the rebind.
     */
    public void setPromotions(final List<OptionSet> promotions) {
        if (promotions.isEmpty()) {
            hasPromotions = false;
        }
        this.promotions.clear();
        this.promotions.addAll(promotions);
        promotionsAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * Same contract for favorites. The favorites strip picks up the new list when the favorites
     * row is rebound by the notifyDataSetChanged call that follows.
     */
    public void setFavorites(final List<Transaction> favorites) {
        if (favorites.isEmpty()) {
            hasFavorites = false;
        }
        this.favorites.clear();
        this.favorites.addAll(favorites);
        promotionsAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * The header row has nothing to bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public class FavoritesViewHolder extends RecyclerView.ViewHolder {

        public TextView retryButton;

        public RecyclerView favoritesRecycler;

        public SkeletonLayout skeleton;

        /**
         * Sets up the embedded horizontal recycler once per holder, so its spacing decoration is
         * added only at creation and does not stack up on each bind.
         */
        public FavoritesViewHolder(final View itemView) {
            super(itemView);

            this.skeleton = itemView.findViewById(R.id.skeleton);
            final TextView billerLabel = itemView.findViewById(R.id.label);
            this.retryButton = itemView.findViewById(R.id.retry);
            // The favorites strip is looked up by the featuredOutletsRecyclerView id, so
            // biller_favorites must contain a view with that id.
            this.favoritesRecycler = itemView.findViewById(R.id.featuredOutletsRecyclerView);
            final LinearLayoutManager featuredRecyclerViewLayoutManager = new LinearLayoutManager(itemView.getContext(),
                    RecyclerView.HORIZONTAL, false);
            this.favoritesRecycler.setLayoutManager(featuredRecyclerViewLayoutManager);
            // Spacing is a quarter of activity_horizontal_margin, using integer division. For
            // example, 16 px gives 4 px per side, and the decoration widens the outer edge of the
            // first and last items to 16 px.
            final int spacing = itemView.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) / 4;
            final HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(spacing);
            this.favoritesRecycler.addItemDecoration(decoration);
        }
    }

    public class ShowAllViewHolder extends RecyclerView.ViewHolder {

        public TextView retryButton;

        public Button showAllButton;

        public SkeletonLayout skeleton;

        public ShowAllViewHolder(final View itemView) {
            super(itemView);
            this.skeleton = itemView.findViewById(R.id.skeleton);
            this.showAllButton = itemView.findViewById(R.id.showAll);
            this.retryButton = itemView.findViewById(R.id.retry);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView footerText;

        /**
         * The inflated TextView is the whole item view.
         */
        public FooterViewHolder(final TextView footerText) {
            super(footerText);
            this.footerText = footerText;
        }
    }

    public class OutletGroupViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;

        public TextView name;

        public SkeletonLayout skeleton;

        public View container;

        public OutletGroupViewHolder(final View itemView) {
            super(itemView);

            this.skeleton = itemView.findViewById(R.id.skeleton);
            this.logo = itemView.findViewById(R.id.logo);
            this.name = itemView.findViewById(R.id.name);
            // The whole inflated cell is the tap target.
            this.container = itemView;
        }
    }

    public class FeaturedOutletsViewHolder extends RecyclerView.ViewHolder {

        public SkeletonLayout skeleton;

        public TextView retryButton;

        public RecyclerView outletsRecycler;

        public FeaturedOutletsViewHolder(final View itemView) {
            super(itemView);
            this.skeleton = itemView.findViewById(R.id.skeleton);
            final TextView billerLabel = itemView.findViewById(R.id.label);
            this.retryButton = itemView.findViewById(R.id.retry);
            this.outletsRecycler = itemView.findViewById(R.id.featuredOutletsRecyclerView);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(),
                    RecyclerView.HORIZONTAL, false);
            this.outletsRecycler.setLayoutManager(linearLayoutManager);
            // Uses the same quarter-margin spacing and decoration as the favorites strip.
            final int spacing = itemView.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) / 4;
            final HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(spacing);
            this.outletsRecycler.addItemDecoration(decoration);
        }
    }

    /**
     * The owning screen implements this: it receives section retries with ids 1 to 4 and supplies
     * the BillsView listeners.
     */
    public interface PayBillsListingListener {

        void onSectionRetryClicked(int section);

        Iterable<BillsView.Listener> getListeners();
    }
}
