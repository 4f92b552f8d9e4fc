/*
 * Screen where the user picks an amount for an outlet and is then sent on to cash-out with an
 * Order built from that choice. Callers enter through start, which turns off the banner header, or
 * startWithGame, which keeps the banner and may add a game; both pass the outlet and the analytics
 * event name as Intent extras. initHook reads those extras into fields. initViews builds the view
 * and its header. initListeners creates the view model, observes the denomination data and the
 * load state, and then asks for the load. Both initViews and initListeners dereference outlet, so
 * the extras must be read first. A cash-out result of RESULT_OK for request code 2 is handed back
 * to this screen's caller, and the screen finishes.
 */
package com.braletix.coinsapp.services.pelbetec.view.denomination;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

import androidx.lifecycle.Observer;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProviders;

import app.account.Order;
import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.model.outlet.Transaction;
import app.ui.base.MessageActivity;
import app.auth.viewmodel.AuthState;
import app.ui.card.CardFactory;
import app.coins.pelbetec.featured.FeaturedGame;
import app.pelbetec.viewmodel.PelbeTecViewModelFactory;
import app.pelbetec.view.denomination.ActivityPreDrawListener;
import app.pelbetec.view.denomination.DenominationView;
import app.pelbetec.view.denomination.DenominationViewModel;
import app.config.AppUtils;

import com.segment.analytics.Properties;

import java.util.List;
import com.devspark.appmsg.AppMsg;

public class SelectDenominationActivity extends MessageActivity implements
        DenominationView.DenominationItemListener {

    public Outlet outlet;
    public FeaturedGame game;
    public String eventName;

    /**
     * Defaults to true. start passes false explicitly, while startWithGame never puts
     * "has_banner", so the default stays in force on that path.
     */
    public boolean hasBanner = true;


    public DenominationView view;
    public DenominationViewModel viewModel;

    @Override
    public void initHook() {
        Bundle bundle;
        if ((bundle = getIntent().getExtras()) != null) {
            outlet = (Outlet) bundle.getSerializable("outlet");
            eventName = bundle.getString("event_name");

            // The containsKey checks leave game null and hasBanner at its default when the caller
            // did not supply them.
            if (bundle.containsKey("game")) {
                game = (FeaturedGame) bundle.getSerializable("game");
            }

            if (bundle.containsKey("has_banner")) {
                hasBanner = bundle.getBoolean("has_banner");
            }
        }
    }

    @Override
    public void initListeners() {
        PelbeTecViewModelFactory factory = new PelbeTecViewModelFactory(getApplication());
        viewModel = ViewModelProviders.of(this, factory).get(DenominationViewModel.class);
        // The outlet id is set before the observers are attached and before loadDenominations is
        // called at the end of this method.
        viewModel.setOutletId(outlet.id);

        // The parameter named outlet hides the field of the same name, so inside this observer it
        // is the emitted outlet, not this.outlet.
        viewModel.getDenominations().observe(this, new Observer<Outlet>() {
            @Override
            public void onChanged(Outlet outlet) {
                // For PelbeTec outlets each Transaction's quantity field is used to hold a
                // drawable resource id chosen by the list size. For example, three items get
                // coins02, coins05 and coins08. A list of more than ten items matches no case and
                // keeps its quantities.
                if (AppUtils.isPelbeTecOutlet(outlet)) {
                    List<Transaction> denominations = outlet.products;
                    if (denominations != null && !denominations.isEmpty()) {
                        // pick a coin image for each denomination according to how many there are
                        switch (denominations.size()) {
                            case 1:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins05;
                                break;
                            case 2:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins03;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins07;
                                break;
                            case 3:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins05;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins08;
                                break;
                            case 4:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins04;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins06;
                                denominations.get(3).quantity = R.drawable.img_pelbetec_coins08;
                                break;
                            case 5:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins04;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins06;
                                denominations.get(3).quantity = R.drawable.img_pelbetec_coins08;
                                denominations.get(4).quantity = R.drawable.img_pelbetec_coins10;
                                break;
                            case 6:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins01;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins04;
                                denominations.get(3).quantity = R.drawable.img_pelbetec_coins06;
                                denominations.get(4).quantity = R.drawable.img_pelbetec_coins08;
                                denominations.get(5).quantity = R.drawable.img_pelbetec_coins10;
                                break;
                            case 7:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins01;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins03;
                                denominations.get(3).quantity = R.drawable.img_pelbetec_coins04;
                                denominations.get(4).quantity = R.drawable.img_pelbetec_coins06;
                                denominations.get(5).quantity = R.drawable.img_pelbetec_coins08;
                                denominations.get(6).quantity = R.drawable.img_pelbetec_coins10;
                                break;
                            case 8:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins01;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins03;
                                denominations.get(3).quantity = R.drawable.img_pelbetec_coins04;
                                denominations.get(4).quantity = R.drawable.img_pelbetec_coins05;
                                denominations.get(5).quantity = R.drawable.img_pelbetec_coins06;
                                denominations.get(6).quantity = R.drawable.img_pelbetec_coins08;
                                denominations.get(7).quantity = R.drawable.img_pelbetec_coins10;
                                break;
                            case 9:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins01;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins03;
                                denominations.get(3).quantity = R.drawable.img_pelbetec_coins04;
                                denominations.get(4).quantity = R.drawable.img_pelbetec_coins05;
                                denominations.get(5).quantity = R.drawable.img_pelbetec_coins06;
                                denominations.get(6).quantity = R.drawable.img_pelbetec_coins07;
                                denominations.get(7).quantity = R.drawable.img_pelbetec_coins08;
                                denominations.get(8).quantity = R.drawable.img_pelbetec_coins10;
                                break;
                            case 10:
                                denominations.get(0).quantity = R.drawable.img_pelbetec_coins01;
                                denominations.get(1).quantity = R.drawable.img_pelbetec_coins02;
                                denominations.get(2).quantity = R.drawable.img_pelbetec_coins03;
                                denominations.get(3).quantity = R.drawable.img_pelbetec_coins04;
                                denominations.get(4).quantity = R.drawable.img_pelbetec_coins05;
                                denominations.get(5).quantity = R.drawable.img_pelbetec_coins06;
                                denominations.get(6).quantity = R.drawable.img_pelbetec_coins07;
                                denominations.get(7).quantity = R.drawable.img_pelbetec_coins08;
                                denominations.get(8).quantity = R.drawable.img_pelbetec_coins09;
                                denominations.get(9).quantity = R.drawable.img_pelbetec_coins10;
                                break;
                        }
                    }
                } else {
                    // Outlets that are not PelbeTec get the same generic amount icon on every
                    // product.
                    for (Transaction transaction : outlet.products) {
                        transaction.quantity = R.drawable.ic_item_amount;
                    }
                }

                // Whether the outlet is PelbeTec is passed as the adapter's hasImage flag.
                view.showDenominations(outlet.products, AppUtils.isPelbeTecOutlet(outlet));

                // The two notice checks are independent, so both messages can appear. Each is
                // anchored to createItemView(hasBanner): the whole root view when there is a
                // banner, otherwise the error container.
                if (outlet.hasDisabledNotice()) {
                    showError(outlet.disabledNotice, view.createItemView(hasBanner));
                }

                if (outlet.hasDisclaimer()) {
                    showWarning(outlet.disclaimerNotice, view.createItemView(hasBanner));
                }
            }
        });

        viewModel.getState().observe(this, new Observer<AuthState>() {
            @Override
            public void onChanged(AuthState authState) {
                // LOADING shows the progress bar. SUCCESS calls view.showError, which in
                // SelectDenominationViewUiImpl hides the progress bar and shows the list.
                if (authState.status == DenominationViewModel.DenominationLoadState.LOADING) {
                    view.showLoading();
                } else if (authState.status == DenominationViewModel.DenominationLoadState.SUCCESS) {
                    view.showError();
                } else if (authState.status == DenominationViewModel.DenominationLoadState.FAILED) {
                    // A failed load gives a "Please try again" prompt through AppMsg and makes no
                    // call on the view.
                    AppMsg.makeText(SelectDenominationActivity.this,
                            "Please try again",
                            AppMsg.STYLE_ALERT).show();
                }
            }
        });

        // The load is started only after both observers are registered.
        viewModel.loadDenominations();
    }

    @Override
    public void initViews() {
        // The enter transition is postponed here. onCancel, called at once when there is no banner
        // or by the view once the banner bitmap arrives, registers an ActivityPreDrawListener on
        // the root view.
        ActivityCompat.postponeEnterTransition(this);
        CardFactory cardFactory = getPresenter().getCardFactory();
        // The view uses the card factory's lifecycle owner and inflater, and no parent.
        view = new SelectDenominationViewUiImpl(cardFactory.owner,
                cardFactory.inflater,
                null);
        setContentView(view.getView());
        view.showGame(outlet, game, hasBanner);

        if (!hasBanner) onCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 2, the code passed to cash-out in onDenominationClick,
        // is forwarded back with the same data before finishing; other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Select Amount");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's Up button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCancel() {
        View rootView = view.getView();
        rootView.getViewTreeObserver().addOnPreDrawListener(new ActivityPreDrawListener(
                this, rootView));
    }

    /**
     * Entry for the no-banner layout: "has_banner" is false, and an optional photo view is shared
     * under the "logo" transition name.
     */
    public static void start(Activity from, String eventName, ImageView photoView, Outlet outlet, int requestCode) {
        Intent intent = new Intent(from, SelectDenominationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("outlet", outlet);
        intent.putExtra("has_banner", false);
        intent.putExtra("event_name", eventName);

        Bundle bundle = null;
        if (photoView != null) {
            bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(from, new Pair<View, String>(photoView, "logo")).toBundle();
        }

        // A request code of 0 starts the screen without expecting a result, so 0 cannot serve as a
        // real request code.
        if (requestCode != 0) {
            ActivityCompat.startActivityForResult(from, intent, requestCode, bundle);
        } else {
            ContextCompat.startActivity(from, intent, bundle);
        }
    }

    /**
     * Entry for the banner layout. The game is added only when it is non-null, and "has_banner" is
     * not set, so initHook keeps it true.
     */
    public static void startWithGame(Activity from, String eventName,
                                     Outlet outlet, FeaturedGame game,
                                     ImageView photoView, ImageView tintView, ImageView logoView,
                                     int requestCode) {
        Intent intent = new Intent(from, SelectDenominationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("outlet", outlet);
        intent.putExtra("event_name", eventName);
        if (game != null) {
            intent.putExtra("game", game);
        }

        Bundle bundle = null;
        // All three header views are shared only when all are given. With just a photo view, that
        // one is shared as "photo". Otherwise the bundle stays null and there is no scene
        // transition.
        if (photoView != null && tintView != null && logoView != null) {
            bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(from,
                    new Pair<View, String>(photoView, "photo"),
                    new Pair<View, String>(tintView, "tint"),
                    new Pair<View, String>(logoView, "logo")).toBundle();
        } else if (photoView != null) {
            bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(from, photoView, "photo").toBundle();
        }

        if (requestCode != 0) {
            ActivityCompat.startActivityForResult(from, intent, requestCode, bundle);
        } else {
            ContextCompat.startActivity(from, intent, bundle);
        }
    }

    @Override
    public void onDenominationClick(ImageView photoView, ImageView tintView, ImageView logoView, View labelView, Transaction item) {
        // The tap is tracked under the event name from the extras before the disabled check, so
        // taps on a disabled outlet are still logged.
        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this);
        Properties properties = new Properties();
        properties.put("action", "User Selects Amount");
        properties.put("amount", item.amount.toPlainString());
        analytics.track(eventName, properties, null);
        // A disabled outlet stops here, after tracking, and no cash-out starts.
        if (outlet.hasDisabledNotice()) return;

        // The order carries the outlet, the item's currency and its amount written out with
        // toPlainString, and it is marked to use the base amount.
        Order order = new Order();
        order.outlet = outlet;
        order.currency = item.currency;
        order.useBaseAmount = true;
        order.currencyAmount = item.amount.toPlainString();

        // Entertainment outlets are sent as "Entertainment"/"entertainment"; every other outlet as
        // "Game Credits"/"pelbetec".
        String serviceName = outlet.isEntertainment() ? "Entertainment" : "Game Credits";
        String serviceId = outlet.isEntertainment() ? "entertainment" : "pelbetec";

        // Without a banner, the logo and label views are shared into cash-out; with a banner, the
        // game, photo and tint views go too. Both paths use request code 2, which onActivityResult
        // checks.
        if (!hasBanner) {
            CashOutActivity.startCashOutWithDenomination(this,
                    serviceName,
                    order,
                    item,
                    serviceId,
                    logoView,
                    labelView,
                    2);
        } else {
            CashOutActivity.startCashOutWithGame(this,
                    serviceName,
                    order,
                    game,
                    item,
                    serviceId,
                    photoView,
                    tintView,
                    logoView,
                    labelView,
                    2);
        }
    }
}
