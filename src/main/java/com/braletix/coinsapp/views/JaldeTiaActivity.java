/*
 * Buy Load screen: on create it asks the view model for saved favorites and lists them, and the
 * Next button normalizes the typed number to +63 form and asks the view model for that number's
 * outlet. The view model's LiveData drive the rest: a state stream shows or clears a progress
 * dialog and errors, an outlet stream opens the amount screen for the typed number, and a
 * favorite-outlet stream opens it for a confirmed favorite. The typed number is kept in a field
 * between the button press and the outlet result.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.messagebar.widget.MessageBar;

import java.util.List;

import app.account.Order;
import app.auth.viewmodel.AuthState;
import app.jaldetia.view.JaldeTiaViewModel;
import app.jaldetia.view.OutletViewModelFactory;
import app.mobile.core.account.AppSession;
import app.model.favorite.Transaction;
import app.model.outlet.Outlet;
import app.ui.base.MessageActivity;
import app.ui.handlers.JaldeTiaConfirmListener;
import app.ui.handlers.JaldeTiaTouchListener;
import app.verification.dialogs.ResultPromptDialog;
import asia.coins.mobile.R;

/**
 * Buy Load: the user enters the mobile number to load, or picks one of the saved mobile-load
 * favorites. The number's operator outlet is looked up and the amount screen opens for it.
 * Extras: "pin", and from the pay screen "sellorder" and "favorite", which are handed on.
 */
public class JaldeTiaActivity extends MessageActivity {

    public JaldeTiaViewModel viewModel;
    /**
     * At most one loading dialog is referenced here at a time; dismissProgress closes it.
     */
    public ProgressDialog progressDialog;
    public EditText numberInput;
    public Button nextButton;
    public LinearLayout favoritesContainer;
    public Order sellOrder;
    /**
     * The "favorite" extra, passed unchanged to the amount screen when a number is typed.
     */
    public String favorite;
    /**
     * The last normalized number sent for outlet lookup.
     */
    public String number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_load);
        // These extras are set before super.onCreate runs, so initViews sees them whenever it is
        // called.
        sellOrder = (Order) getIntent().getSerializableExtra("sellorder");
        favorite = getIntent().getStringExtra("favorite");
        viewModel = ViewModelProviders.of(this, new OutletViewModelFactory(getApplication()))
                .get(JaldeTiaViewModel.class);
        super.onCreate(savedInstanceState);
        showTitleRes(R.string.buy_load);
        setHomeUpVisible(true);
        observeViewModel();
        // Favorites are requested once per create; each list the view model emits rebuilds the
        // rows.
        viewModel.fetchFavoriteSellOrders();
    }

    @Override
    public void initViews() {
        numberInput = findViewById(R.id.numberInput);
        nextButton = findViewById(R.id.nextButton);
        favoritesContainer = findViewById(R.id.favoritesContainer);
        // A sell order passed from the pay screen prefills its load number; otherwise the field
        // starts empty.
        if (sellOrder != null && sellOrder.loadNumber != null) {
            numberInput.setText(sellOrder.loadNumber);
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.root).setOnTouchListener(JaldeTiaTouchListener.INSTANCE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty or whitespace-only input is rejected here; the format is left to
                // normalizeNumber.
                String entered = numberInput.getText().toString().trim();
                if (TextUtils.isEmpty(entered)) {
                    MessageBar.make(JaldeTiaActivity.this, getString(R.string.buy_load_enter_number), MessageBar.STYLE_ERROR).show();
                    return;
                }
                // Stored in the field first, because the outlet observer reads it when the lookup
                // result arrives.
                number = normalizeNumber(entered);
                viewModel.fetchOutletFromNumber(number);
            }
        });
    }

    public void observeViewModel() {
        viewModel.getState().observe(this, new Observer<AuthState<?>>() {
            @Override
            public void onChanged(AuthState<?> state) {
                // A new loading state closes any dialog still showing before opening another, so
                // only one is ever referenced.
                if (state.status == JaldeTiaViewModel.LoadStatus.GET_OUTLET_LOADING) {
                    dismissProgress();
                    progressDialog = ProgressDialog.show(JaldeTiaActivity.this, null, getString(R.string.loading));
                } else if (state.status == JaldeTiaViewModel.LoadStatus.GET_OUTLET_SUCCESS) {
                    dismissProgress();
                } else if (state.status == JaldeTiaViewModel.LoadStatus.GET_OUTLET_FAILED) {
                    // Failure shows the view model's message; success only clears the dialog, and
                    // the outlet stream does the navigation.
                    dismissProgress();
                    MessageBar.make(JaldeTiaActivity.this, state.message, MessageBar.STYLE_ERROR).show();
                }
            }
        });
        viewModel.getOutletFromNumber().observe(this, new Observer<Outlet>() {
            @Override
            public void onChanged(Outlet outlet) {
                // Uses the number stored at the button press and the "favorite" extra, with no
                // favorite id and no transition.
                openChooseAmount(outlet, number, favorite, null, null);
            }
        });
        viewModel.getFavoriteOutlet().observe(this, new Observer<Outlet>() {
            @Override
            public void onChanged(Outlet outlet) {
                // Opens only while the view model holds a selected favorite; its first element is
                // the favorite transaction and its second the row view used for the transition.
                if (viewModel.getSelectedOutlet() != null) {
                    openFavoriteAmount(outlet, viewModel.getSelectedOutlet().getFirst(), viewModel.getSelectedOutlet().getSecond());
                }
            }
        });
        viewModel.getFavoriteSellOrders().observe(this, new Observer<List<Transaction>>() {
            @Override
            public void onChanged(List<Transaction> transactions) {
                showFavorites(transactions);
            }
        });
    }

    /**
     * One row per favorite: the number to load and the favorite's name. Tapping a row asks to
     * confirm, then looks up the favorite's outlet.
     */
    public void showFavorites(List<Transaction> favorites) {
        // Old rows are cleared first, so each emission replaces the list instead of appending to
        // it; a null list leaves it empty.
        favoritesContainer.removeAllViews();
        if (favorites == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final Transaction item : favorites) {
            // Both text lines read the counterparty, so favorites without one are skipped.
            if (item.counterparty == null) {
                continue;
            }
            // Inflated without attaching, then added explicitly at the end of the loop.
            final View row = inflater.inflate(android.R.layout.simple_list_item_2, favoritesContainer, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(item.counterparty.getFieldValue("phone_number_load"));
            ((TextView) row.findViewById(android.R.id.text2)).setText(item.counterparty.name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultPromptDialog dialog = ResultPromptDialog.newInstance(R.layout.dialog_buy_load_favorite);
                    dialog.setListener(new JaldeTiaConfirmListener(JaldeTiaActivity.this, item, row));
                    dialog.show(getSupportFragmentManager(), "buy-load-favorite");
                }
            });
            favoritesContainer.addView(row);
        }
    }

    /**
     * Opens the amount screen for a favorite, with the favorite's number, status and id; the
     * tapped row is shared as the "item" transition element.
     */
    public void openFavoriteAmount(Outlet outlet, Transaction favoriteSellOrder, View view) {
        // With no view there are no transition options, and the amount screen opens with the
        // default animation.
        Bundle options = view == null ? null
                : ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "item").toBundle();
        // Here the "favorite" extra carries the favorite's status, and "favorite_id" carries its
        // id.
        openChooseAmount(outlet, favoriteSellOrder.counterparty.getFieldValue("phone_number_load"),
                favoriteSellOrder.status, favoriteSellOrder.id, options);
    }

    public void openChooseAmount(Outlet outlet, String number, String favorite, String favoriteId, Bundle options) {
        Intent intent = new Intent(this, JaldeTiaChooseAmountActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        // The outlet is sent twice: its id as "operator" and the whole object as "outlet".
        intent.putExtra("operator", outlet.id);
        intent.putExtra("outlet", outlet);
        intent.putExtra("number", number);
        intent.putExtra("favorite", favorite);
        // For a typed number favoriteId is null, so the extra is left out rather than put as null.
        if (favoriteId != null) {
            intent.putExtra("favorite_id", favoriteId);
        }
        startActivity(intent, options);
    }

    /**
     * Local numbers are sent in +63 form: "09171234567" becomes "+639171234567".
     */
    public static String normalizeNumber(String number) {
        // Everything except digits and '+' is removed first, so "0917-123 4567" becomes
        // "09171234567"; text with no digits at all ends up as just "+63".
        String digits = number.replaceAll("[^0-9+]", "");
        // Numbers that already start with '+' are kept as they are, whatever the country.
        if (digits.startsWith("+")) {
            return digits;
        }
        if (digits.startsWith("0")) {
            return "+63" + digits.substring(1);
        }
        // A country code without the plus, as in "639171234567", becomes "+639171234567"; any
        // other bare number, such as "9171234567", falls through and gets "+63" in front.
        if (digits.startsWith("63")) {
            return "+" + digits;
        }
        return "+63" + digits;
    }

    /**
     * A touch outside the number field hides the keyboard and clears the field's focus.
     */
    public static void consumeTouch(View view, MotionEvent event) {
        // Only the first touch of a gesture acts; moves and releases do nothing.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input service can be null, in which case only the focus is cleared.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            ((Activity) context).getCurrentFocus().clearFocus();
        }
    }

    public void dismissProgress() {
        // Skipped while the activity is finishing or when no dialog is showing, so it can be
        // called from any state branch and from onDestroy.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a loading dialog that is still open before the window goes away.
        dismissProgress();
        super.onDestroy();
    }
}
