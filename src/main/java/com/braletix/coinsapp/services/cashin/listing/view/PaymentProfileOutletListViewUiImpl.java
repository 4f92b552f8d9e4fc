/*
 * Lists payment-profile outlet groups under a header and lets the user search them. It follows the
 * same steps as the cash-in outlet list but binds a PaymentProfileAdapter. Its search also matches
 * the values of name and account-number fields on each group's first item. showOutlets must run
 * before search has any effect, since filtering needs the adapter. showLimit and showEmpty are
 * empty, so those events produce no UI here.
 */
package com.braletix.coinsapp.services.cashin.listing.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import outlet.view.OutletItemView;
import outlet.adapter.PaymentProfileAdapter;
import app.cashout.outlets.OutletGroup;
import app.mobile.core.account.AppSession;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;

public class PaymentProfileOutletListViewUiImpl extends BaseLifecycleAwareObservableViewUi<OutletItemView.OutletItemListener> implements OutletItemView {

    public RecyclerView outletList;
    public PaymentProfileAdapter adapter;
    public ProgressBar progressBar;
    public EditText searchInput;
    public TextView outletListHeader;

    public PaymentProfileOutletListViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);

        outletList = (RecyclerView) findViewById(R.id.outletList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        outletList.setLayoutManager(linearLayoutManager);

        progressBar = (ProgressBar) findViewById(R.id.pbar);
        // The header text is set once here, and the header is made visible.
        outletListHeader = (TextView) findViewById(R.id.outletListHeader);
        outletListHeader.setText(getContext().getString(R.string.cashout_listing_previous_cash_outs_description));
        outletListHeader.setVisibility(View.VISIBLE);

        searchInput = (EditText) findViewById(R.id.search);
        // Done hides the keyboard and consumes the action; any other editor action is left to
        // default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


        // Runs the same debounced pipeline as the cash-in outlet list: a 300 ms quiet period, null
        // text turned into "", and handling on the main thread.
        RxTextView.textChanges(searchInput)
                .debounce(300L, TimeUnit.MILLISECONDS)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        CharSequence charSequence = (CharSequence) o;
                        if(charSequence != null)
                            return charSequence.toString();
                        return "";
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        String searchString = (String) o;
                        if(adapter != null && adapter.outlets != null)
                        {
                            if(!TextUtils.isEmpty(searchString))
                            {
                                LinkedList<OutletGroup> outlets = new LinkedList<>();
                                for (OutletGroup outlet : adapter.outlets)
                                {
                                    // A group is first matched on its name, ignoring case.
                                    if(outlet.name != null && outlet.name.toLowerCase().contains(searchString.toLowerCase()))
                                    {
                                        outlets.add(outlet);
                                    }
                                    else
                                    {
                                        // Otherwise it checks each field key of the first item
                                        // that contains "name" or "account_number", so
                                        // "account_name" also qualifies, and matches on that
                                        // field's value. For example, searching "4321" keeps a
                                        // group whose account_number value ends in 4321 even if
                                        // its name differs.
                                        for (String fKey: outlet.getFirstItem().fields.keySet())
                                        {
                                            if(fKey.contains("name") || fKey.contains("account_number"))
                                            {
                                                String value = outlet.getFirstItem().getFieldValue(fKey);
                                                if(value != null && value.toLowerCase().contains(searchString.toLowerCase()))
                                                {
                                                    outlets.add(outlet);
                                                    // break stops at the first matching field so a group
                                                    // is added at most once, and a name match skips this
                                                    // loop entirely.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // A new list is built each time; adapter.outlets itself is never
                                // filtered.
                                adapter.visibleOutlets = outlets;
                            }
                            else
                                adapter.visibleOutlets = adapter.outlets;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void showRefresh() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearOutlets() {
        // Only hides the spinner.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashin_outlets;
    }

    @Override
    public void showLimit(int limit) {
    }

    @Override
    public void showOutlets(LinkedList<OutletGroup> outlets, int paymentType, AppSession userSession) {
        // paymentType and userSession are not passed to this adapter; each call replaces the
        // adapter and drops any active filter.
        adapter = new PaymentProfileAdapter(getContext(), outlets);
        outletList.setAdapter(adapter);
        // The listener holds this view so adapter callbacks can reach its listeners.
        adapter.listener = new PaymentProfileAdapterListener(this);
        searchInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // Shows a load-error dialog; both buttons close it and tell listeners to retry or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);

        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                for (OutletItemListener presenter : getListeners())
                {
                    presenter.onRetryClicked();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                for (OutletItemListener presenter : getListeners())
                {
                    presenter.onCancelClicked();
                }
            }
        });
        builder.setMessage("An error occurred while loading available cash out options.");
        builder.show();

    }

    @Override
    public void showEmpty() {
    }
}
