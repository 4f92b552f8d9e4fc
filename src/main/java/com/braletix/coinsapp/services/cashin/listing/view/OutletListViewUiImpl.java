/*
 * Shows outlet groups in a RecyclerView and lets the user filter them by name while typing.
 * showOutlets builds a new OutletAdapter and binds it; the search pipeline set up in the
 * constructor then replaces the adapter's visibleOutlets list and refreshes it. Typing before
 * showOutlets has run changes nothing, because the filter needs an adapter with outlets. Error,
 * verification and email prompts are dialogs whose buttons report to every registered
 * OutletItemListener.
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
import outlet.adapter.OutletAdapter;
import app.cashout.outlets.OutletGroup;
import app.mobile.core.account.AppSession;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;

public class OutletListViewUiImpl extends BaseLifecycleAwareObservableViewUi<OutletItemView.OutletItemListener> implements OutletItemView {

    public RecyclerView outletList;
    public OutletAdapter outletAdapter;
    public ProgressBar progressBar;
    public EditText searchInput;

    public OutletListViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup parent) {
        super(viewHost, inflater, parent);

        outletList = (RecyclerView) findViewById(R.id.outletList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        outletList.setLayoutManager(linearLayoutManager);

        progressBar = (ProgressBar) findViewById(R.id.pbar);

        searchInput = (EditText) findViewById(R.id.search);
        // Pressing Done hides the keyboard and consumes the action; other editor actions return
        // false so default handling continues.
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


        // Text changes pass on only after 300 ms without typing and are turned into strings, with
        // null becoming "". They are handled on the main thread because the adapter and
        // RecyclerView may only be touched there.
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
                        if(outletAdapter != null && outletAdapter.outlets != null)
                        {
                            // Non-empty text keeps the groups whose name contains it, ignoring
                            // case, and a group with a null name never matches. For example,
                            // "bank" keeps a group named "Main Street Bank", while empty text
                            // restores the full list.
                            if(!TextUtils.isEmpty(searchString))
                            {
                                LinkedList<OutletGroup> outlets = new LinkedList<>();
                                for (OutletGroup outlet : outletAdapter.outlets)
                                {
                                    if(outlet.name != null && outlet.name.toLowerCase().contains(searchString.toLowerCase()))
                                    {
                                        outlets.add(outlet);
                                    }
                                }
                                // A new list is built each time, so filtering never changes the
                                // adapter's full outlets list.
                                outletAdapter.visibleOutlets = outlets;
                            }
                            else
                                outletAdapter.visibleOutlets = outletAdapter.outlets;
                            outletAdapter.notifyDataSetChanged();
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
        // Only hides the spinner; the list and the adapter are left as they are.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.viewui_cashin_outlets;
    }

    @Override
    public void showLimit(int limit) {
        String verifyMessage = "This option requires additional verification";
        // Limit 2 gives the ID message, 3 or 4 gives the address message, and any other value
        // keeps the literal default.
        if(limit == 2)
        {
            verifyMessage = getContext().getString(R.string.id_verification_required);
        }
        else if(limit == 3 || limit == 4)
        {
            verifyMessage = getContext().getString(R.string.address_verification_required);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext(), R.style.CoinsAlertDialog);

        builder.setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                for (OutletItemListener presenter : getListeners())
                {
                    presenter.onVerifyClicked();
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
    public void showOutlets(LinkedList<OutletGroup> outlets, int paymentType, AppSession userSession) {
        // Each call replaces the adapter and drops any earlier filter; the next text change
        // filters the new list.
        outletAdapter = new OutletAdapter(getContext(), outlets, paymentType, userSession);
        outletList.setAdapter(outletAdapter);
        // The listener is attached after setAdapter and holds this view, so adapter callbacks can
        // reach its listeners.
        outletAdapter.listener = new OutletAdapterListener(this) {};
        // The search box appears only once there is data to filter.
        searchInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // Shows a load-error dialog: Try again and Cancel both close it, then notify listeners
        // through onRetryClicked or onCancelClicked.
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
        builder.setMessage("An error occurred while loading");
        builder.show();


    }

    @Override
    public void showEmpty() {
        // Shows the email-verification prompt; only the verify button notifies listeners.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);

        builder.setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                for (OutletItemListener presenter : getListeners())
                {
                    presenter.onEmailVerifyClicked();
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

    /**
     * The adapter's listener: OutletClickListener reaches this view through outer and tells its
     * listeners which outlet was tapped.
     */
    public static class OutletAdapterListener implements OutletAdapter.OutletListener {
        public final OutletListViewUiImpl outer;

        public OutletAdapterListener(OutletListViewUiImpl outer) {
            this.outer = outer;
        }
    }
}
