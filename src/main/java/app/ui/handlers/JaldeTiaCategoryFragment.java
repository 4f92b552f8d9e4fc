/*
 * Lists one category of an outlet's offerings in a vertical RecyclerView. newInstance packs the
 * category name and the Outlet into the fragment's arguments, and onCreate reads them back.
 * onCreateView then chooses what to list: the outlet's products for that category when that list
 * is non-null, and otherwise its denominations with custom-amount bounds. The selection listeners
 * handed to both adapters have empty bodies, so picking an item triggers nothing in this fragment.
 */
package app.ui.handlers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.feed.LoadDenominationAdapter;
import app.feed.LoadPackageAdapter;
import app.model.outlet.Denomination;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;

import java.math.BigDecimal;
import java.util.LinkedList;

public class JaldeTiaCategoryFragment extends Fragment {

    public RecyclerView recyclerView;
    public String category;
    public Outlet outlet;

    /**
     * The keys "category-name" and "outlet" must match the ones onCreate reads.
     */
    public static JaldeTiaCategoryFragment newInstance(String category, Outlet outlet) {
        Bundle args = new Bundle();
        args.putString("category-name", category);
        args.putSerializable("outlet", outlet);
        JaldeTiaCategoryFragment fragment = new JaldeTiaCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments, not from fields set by a constructor, means a fragment the
        // framework recreates still gets its outlet and category. If it was created without
        // arguments, getArguments() returns null and this throws.
        outlet = (Outlet) getArguments().getSerializable("outlet");
        category = getArguments().getString("category-name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buy_load_category, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Products take priority. A null product list falls through to denominations, and if both
        // are null no adapter is set and the list stays empty.
        LinkedList<Transaction> products = outlet.getProductsFor(category);
        LinkedList<Denomination> denominations = outlet.denominations;

        // For showing options
        if (products != null) {
            // This anonymous subclass overrides onPackageSelected with another empty body, so
            // tapping a product does nothing in this fragment.
            LoadPackageAdapter adapter = new LoadPackageAdapter(products, new LoadPackageSelectImpl(this, root) {
                @Override
                public void onPackageSelected(Transaction package_) {
                }
            });
            recyclerView.setAdapter(adapter);
        }
        else if (denominations != null) {
            // The flag is true only for customDenominationAllowed load-globe, load-smart or load-suncell outlets in
            // the "Load" category. Bounds are fixed at 10 to 150 for load-globe and at 5 to 1000
            // for load-smart and load-suncell. Other outlets use their own minimumAmount and
            // maximumAmount. outlet.id must be non-null, because the bounds compare it even when
            // customDenominationAllowed is false.
            LoadDenominationAdapter adapter = new LoadDenominationAdapter(denominations, new DenominationSelectImpl(this, root) {
                @Override
                public void onDenominationSelected(Denomination denomination) {
                    // do nothing
                }
            }, !outlet.customDenominationAllowed ? false :
                    (outlet.id.equals("load-globe") || outlet.id.equals("load-smart") || outlet.id.equals("load-suncell")) &&
                            category.equals("Load"), outlet.id.equals("load-globe") ? new BigDecimal("10") : outlet.id.equals("load-smart") || outlet.id.equals("load-suncell") ? new BigDecimal("5") : outlet.minimumAmount, outlet.id.equals("load-globe") ? new BigDecimal("150") : outlet.id.equals("load-smart") || outlet.id.equals("load-suncell") ? new BigDecimal("1000") : outlet.maximumAmount, outlet.increment);
            // The bounds passed above depend only on outlet.id, not on the category or the custom
            // flag. For example, a load-smart outlet in any category still gets 5 to 1000. The
            // increment always comes from the outlet.
            recyclerView.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Click contract for a denomination, a product or a category, each with the view that was
     * clicked. Nothing in this class calls it.
     */
    public static interface JaldeTiaCategoryListener {
        public void onPackageClick(Denomination selected, View me);
        public void onProductClick(Transaction selected, View me);
        public void onCategoryClick(String type, View me);
    }

    /**
     * No code in this class assigns this field, so it stays null unless set from outside.
     */
    public JaldeTiaCategoryListener listener;

    /**
     * The product list's listener. The adapter reaches the activity through fragment and passes
     * anchor (the fragment's root view) along with the clicked product.
     */
    public static class LoadPackageSelectImpl implements LoadPackageAdapter.LoadPackageSelectListener {
        public final JaldeTiaCategoryFragment fragment;
        public final View anchor;

        public LoadPackageSelectImpl(JaldeTiaCategoryFragment fragment, View anchor) {
            this.fragment = fragment;
            this.anchor = anchor;
        }

        /**
         * The empty default body; onCreateView overrides it in an anonymous subclass.
         */
        public void onPackageSelected(Transaction package_) {
        }
    }

    /**
     * The denomination list's listener, read by the adapter the same way as LoadPackageSelectImpl.
     */
    public static class DenominationSelectImpl implements LoadDenominationAdapter.DenominationSelectListener {
        public final JaldeTiaCategoryFragment fragment;
        public final View anchor;

        public DenominationSelectImpl(JaldeTiaCategoryFragment fragment, View anchor) {
            this.fragment = fragment;
            this.anchor = anchor;
        }

        /**
         * The empty default body; onCreateView overrides it in an anonymous subclass.
         */
        public void onDenominationSelected(Denomination denomination) {
        }
    }
}
