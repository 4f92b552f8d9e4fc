/*
 * Draws the outlet picker: skeleton placeholders while loading, an indexed fast-scroll list, a
 * search box that filters the list locally, and alert dialogs for the email-required,
 * verification-required and load-error cases. The adapter's outlets holds the full data and
 * filteredOutlets what is shown; showOutlets refills both, and the debounced search rebuilds
 * filteredOutlets from outlets. Dialog buttons forward to every registered listener through
 * onAddOutlet, onVerifyAccount and onRetry. The alphabet index bar is shown only when the adapter
 * has more than ten sections.
 */
package com.braletix.coinsapp.services.outlets.view.select;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.outlets.select.AddressDividerDecoration;
import app.outlets.select.OutletSelectAdapter;
import app.outlets.select.OutletSelectView;
import app.config.AppUtils;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.faltenreich.skeletonlayout.SkeletonLayout;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;

import androidx.lifecycle.Lifecycle;

import com.jakewharton.rxbinding.widget.RxTextView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class OutletSelectViewUiImpl extends BaseLifecycleAwareObservableViewUi<OutletSelectView.OutletSelectListener> implements OutletSelectView {
    public SkeletonLayout skeletonLayout;
    public OutletSelectAdapter outletAdapter;
    public EditText searchInput;
    public IndexFastScrollRecyclerView outletListView;
    /**
     * Kept so the retry button can cancel the dialog it belongs to.
     */
    public AlertDialog errorDialog;
    /**
     * Shared by showError and showContent; each dismisses a showing one before building its own,
     * so these two prompts never stack.
     */
    public AlertDialog emailDialog;

    /** The adapter's host: row clicks go to the listeners registered on viewUi. */
    public class AdapterListener implements OutletSelectAdapter.OutletSelectHost {
        public final OutletSelectViewUiImpl viewUi = OutletSelectViewUiImpl.this;
    }

    public OutletSelectViewUiImpl(Lifecycle lifecycleOwner, LayoutInflater inflater, ViewGroup parent) {
        super(lifecycleOwner, inflater, parent);
        skeletonLayout = (SkeletonLayout) findViewById(R.id.skeleton);
        searchInput = (EditText) findViewById(R.id.search);
        outletListView = (IndexFastScrollRecyclerView) findViewById(R.id.outletList);
        outletAdapter = new OutletSelectAdapter(getContext(), 1, AppSession.getInstance(), new AdapterListener());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        outletListView.setLayoutManager(layoutManager);
        outletListView.setIndexTextSize(14);
        outletListView.setIndexbarWidth(150);
        outletListView.setIndexBarTextColor(R.color.neutral_40);
        outletListView.setIndexBarTransparentValue(0);
        outletListView.setIndexBarStrokeVisibility(false);
        outletListView.addItemDecoration(new AddressDividerDecoration(getContext()));

        // Done only hides the keyboard and consumes the action; filtering comes from the text
        // changes, so Done starts no search. Other actions return false for default handling.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        // The 300 ms debounce filters once the user pauses typing; debounce emits off the main
        // thread, so observeOn moves the work back to the main thread before the adapter is
        // touched.
        RxTextView.textChanges(searchInput)
                .debounce(300, TimeUnit.MILLISECONDS)
                .map(
                        charSequence -> {
                            // Null text maps to an empty query, which resets the filter.
                            if (charSequence != null) {
                                return charSequence.toString();
                            }
                            return "";
                        }
                )
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (Action1<String>) s -> {
                            // Nothing is filtered while the adapter has no outlet list.
                            if (outletAdapter.outlets != null) {
                                // Keep only outlets whose name contains the query, ignoring case
                                if (!TextUtils.isEmpty(s)) {
                                    // Example: the query "mart" keeps "SuperMart" and "Martin's"
                                    // and drops outlets with a null name. A non-empty query builds
                                    // a new list, while an empty one makes filteredOutlets the
                                    // very same list object as outlets.
                                    LinkedList<Outlet> filtered = new LinkedList<>();
                                    for (Outlet outlet : outletAdapter.outlets) {
                                        String name = outlet.name;
                                        if (name != null && name.toLowerCase().contains(s.toLowerCase())) {
                                            filtered.add(outlet);
                                        }
                                    }
                                    outletAdapter.filteredOutlets = filtered;
                                } else {
                                    outletAdapter.filteredOutlets = outletAdapter.outlets;
                                }
                                outletAdapter.updateSections();
                                outletAdapter.notifyDataSetChanged();
                                // The section count is taken again after filtering, so a query
                                // that leaves names starting with only three letters hides the
                                // index bar.
                                boolean show = outletAdapter.getSections().length > 10;
                                outletListView.setIndexBarVisibility(show);
                            }
                        }
                );

    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_outlet_select;
    }

    @Override
    public void showEmpty() {
        skeletonLayout.showSkeleton();
        // Eight placeholder rows in the outlet item layout stand in for the list until showOutlets
        // calls showOriginal.
        SkeletonLayoutUtils.applySkeleton(outletListView, R.layout.item_outlet_select, 8).showSkeleton();
    }

    @Override
    public void showError() {
        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }
        AlertDialog.Builder errorAlert = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        errorAlert.setPositiveButton(getContext().getString(R.string.verify), (dialogInterface, i) -> {
            {
                // emailDialog is this dialog at click time, since it was assigned just before
                // show.
                emailDialog.cancel();
                for (OutletSelectListener listener : getListeners()) {
                    listener.onAddOutlet();
                }
            }
        });
        errorAlert.setNegativeButton(getContext().getString(R.string.cancel), (dialogInterface, i) -> {
            {
                emailDialog.cancel();
            }
        });
        // Verify then leads to onAddOutlet, which the activity answers with the email update
        // screen.
        errorAlert.setMessage(getContext().getResources().getString(R.string.email_verification_requred));
        emailDialog = errorAlert.create();
        emailDialog.show();
    }

    @Override
    public void showContent() {
        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }
        AlertDialog.Builder errorAlert = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        errorAlert.setPositiveButton(getContext().getString(R.string.verify), (dialogInterface, i) -> {
            {
                emailDialog.cancel();
                for (OutletSelectListener listener : getListeners()) {
                    // Verify leads to onVerifyAccount, which opens the verification screen.
                    listener.onVerifyAccount();
                }
            }
        });
        errorAlert.setNegativeButton(getContext().getString(R.string.cancel), (dialogInterface, i) -> {
            {
                emailDialog.cancel();
            }
        });
        errorAlert.setMessage(getContext().getResources().getString(R.string.verification_required));
        emailDialog = errorAlert.create();
        emailDialog.show();
    }

    @Override
    public void showOutlets(List<Outlet> outlets) {
        // Both lists are cleared and refilled, so the adapter keeps its list objects; the text in
        // the search box is not applied again until it next changes.
        skeletonLayout.showOriginal();
        outletAdapter.outlets.clear();
        outletAdapter.outlets.addAll(outlets);
        outletAdapter.filteredOutlets.clear();
        outletAdapter.filteredOutlets.addAll(outlets);
        outletAdapter.updateSections();
        outletAdapter.notifyDataSetChanged();
        // The adapter is attached on the first data and set again on each later call.
        outletListView.setAdapter(outletAdapter);
        // The search box appears only once outlets have arrived.
        searchInput.setVisibility(View.VISIBLE);
        boolean showIndexBar = outletAdapter.getSections().length > 10;
        outletListView.setIndexBarVisibility(showIndexBar);
    }


    @Override
    public void showLoading() {
        // Shown for a failed load; it has only a retry button, which notifies the listeners and
        // then cancels this dialog.
        AlertDialog.Builder errorAlert = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        errorAlert.setPositiveButton(getContext().getString(R.string.retry), (dialogInterface, i) -> {
            {
                for (OutletSelectListener listener : getListeners()) {
                    listener.onRetry();
                }
                errorDialog.cancel();
            }
        });
        errorAlert.setMessage("An error occurred. Please try again.");
        errorDialog = errorAlert.create();
        errorDialog.show();
    }
}
