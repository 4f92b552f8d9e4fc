/*
 * Builds a grid of service tiles. Each tap records an analytics event and, after a 100 ms delay,
 * opens another screen, usually passing the session pin read from AppSession at that moment.
 * Several tiles first show a selfie prompt and act only when it is confirmed; five of them then
 * call requestService, which shows a loading dialog and asks the shared outletDetailsUseCase for
 * one outlet's details, handing the result to a ServiceSelectCallback. The use case is built in
 * initListeners and disposed in onDestroy, and loadingDialog is shared the same way between
 * requestService and onDestroy. onCreate can also open the convert screen at once when the
 * launching intent asks for it, and onActivityResult turns a returned sell order into a
 * transaction detail screen.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.app.ActionBar;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.controller.CashInListingActivity;
import com.braletix.coinsapp.services.cashout.view.listing.CashOutListingActivity;
import com.braletix.coinsapp.services.crypto.view.listing.DigitalCurrencyListingActivity;
import com.braletix.coinsapp.services.pelbetec.view.listing.PelbeTecListingActivity;
import com.braletix.coinsapp.services.miniservices.entertainment.view.listing.EntertainmentListingActivity;
import com.braletix.coinsapp.services.miniservices.shopping.ShoppingActivity;
import com.braletix.coinsapp.services.outlets.view.listing.paybills.PayBillsActivity;
import com.braletix.coinsapp.services.travel.TravelListingActivity;
import com.braletix.coinsapp.transactiondetail.view.TransactionDetailActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaReceiveActivity;

import app.account.Order;
import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import app.outlet.api.OutletApi;
import app.outlet.details.OutletDetailsUseCase;
import app.mapper.OutletMapper;
import app.pelbetec.mapper.ProductDtoMapper;
import app.navigation.SessionAwareNavigator;
import app.ui.base.MessageActivity;
import app.ui.handlers.FontSpan;
import app.ui.handlers.ServiceSelectCallback;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;
import com.segment.analytics.Analytics;

/**
 * Activity for selecting which service to use.
 */

public class AllServicesActivity extends MessageActivity {

    /**
     * Set by requestService, which dismisses the previous dialog before replacing it; onDestroy
     * dismisses it if it is still showing.
     */
    public ProgressDialog loadingDialog;
    /**
     * Created once in initListeners and reused by every requestService call, each of which
     * overwrites its outletId before subscribing, so the instance carries the id of only one
     * request at a time.
     */
    public OutletDetailsUseCase outletDetailsUseCase;

    /**
     * Read from the launching intent's "should-launch-convert" extra in onCreate; it stays false
     * when the extra or the intent is absent.
     */
    public boolean shouldLaunchConvert;
    /**
     * Raw "conversion-string" extra, null when absent; onCreate uses it only when it is 7
     * characters long with a dash at index 3.
     */
    public String conversionString;



    /**
     * Shows a blocking "Loading..." dialog, then fetches details for one outlet through
     * outletDetailsUseCase. outletDetailsUseCase is dereferenced without a check, so this must only run after
     * initListeners has built it.
     */
    public static void requestService(AllServicesActivity mActivity, String outletId) {
        // Dismisses an earlier dialog before the field is replaced, so only one loading dialog
        // stays referenced; the isFinishing check skips the dismiss on an activity that is already
        // closing.
        if ((mActivity.loadingDialog != null) && (!mActivity.isFinishing()) && (mActivity.loadingDialog.isShowing())) {
            mActivity.loadingDialog.dismiss();
        }
        // ProgressDialog.show creates and displays the dialog in one call; the null title leaves
        // only the message.
        mActivity.loadingDialog=ProgressDialog.show(mActivity,null, "Loading...");

        // The id reaches the use case only through this field, not as a subscribe argument, so it
        // must be assigned before subscribe is called.
        mActivity.outletDetailsUseCase.outletId = outletId;
        // Passes the RxJava IO scheduler and the Android main-thread scheduler as the two
        // scheduler arguments; the outcome goes to a ServiceSelectCallback holding this activity
        // and the same outlet id.
        mActivity.outletDetailsUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),new ServiceSelectCallback(mActivity, outletId));
    }

    /**
     * Left empty; all view lookups and click wiring happen in onCreate.
     */
    @Override
    public void initViews() {

    }


    /**
     * This class's own onCreate never calls this method, yet requestService needs it to have run
     * first.
     */
    @Override
    public void initListeners() {

        // The OutletApi comes from the app instance's API provider through getNotificationService,
        // and it is the only API the use case is given.
        OutletApi api = getAppInstance().getApiProvider().getNotificationService();

        // outletDetailsUseCase is built here and nowhere else. requestService and onDestroy both rely on
        // this field.
        outletDetailsUseCase =
                new OutletDetailsUseCase(api, new OutletMapper(new ProductDtoMapper()));

    }

    /**
     * Opens the receive screen with the given type under "extra_type"; the tile in onCreate passes
     * 0. No request code is used, so nothing comes back to onActivityResult.
     */
    public final void startTorbeTiaReceive(int type) {
        Intent intent = new Intent(this, TorbeTiaReceiveActivity.class);
        intent.putExtra("extra_type", type);
        // The pin is read from AppSession when this method runs, as the tiles do inside their
        // delayed runnables.
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so the base activity still receives every result, including
        // those this method ignores.
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 3 are handled; results for codes 0 and 1, used
        // by the tile launches in onCreate, fall through with no action.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                // A missing intent or a missing "sellorder" extra ends quietly, so a successful
                // result without an order opens nothing.
                if(data ==null)
                    return;
                if (!data.hasExtra("sellorder"))
                    return;
                // The extra is cast straight to Order; any other Serializable stored under this
                // key would throw ClassCastException.
                Order loOrder = (Order) data.getSerializableExtra("sellorder");
                // The order opens in the transaction detail screen under the "pelbetec" label,
                // with both flags false.
                TransactionDetailActivity.launchForSellOrder(this, loOrder, "pelbetec", false, false);
            }


        }
    }

    //region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById call below depends on its id existing in activity_all_services; a
        // missing id returns null, and setOnClickListener on that null throws
        // NullPointerException.
        setContentView(R.layout.activity_all_services);

        // Records one screen view named "AllServicesActivity" each time onCreate runs.
        Analytics.with(this).screen(null, "AllServicesActivity", null, null);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);


        SpannableString s = new SpannableString(getString(R.string.all_services));
        // The font span covers the whole title, from 0 to its length; exclusive-exclusive means
        // text inserted at either edge would not take the font.
        s.setSpan(new FontSpan(this, "Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // Extras are read only when an intent exists; otherwise both fields keep their defaults,
        // false and null.
        if (getIntent() != null) {
            shouldLaunchConvert = getIntent().getBooleanExtra("should-launch-convert", false);
            conversionString = getIntent().getStringExtra("conversion-string");
        }


        // Variable names do not always match the ids, and the id decides which tile is bound:
        // reserveBalanceGridItem is the cash-in tile, payToMerchantGridItem the cash-out tile and
        // creditsLoadGridItem the jaldeTia tile.
        View reserveBalanceGridItem = findViewById(R.id.cashInGridItem);
        View payToMerchantGridItem = findViewById(R.id.cashOutGridItem);
        View creditsLoadGridItem = findViewById(R.id.jaldeTiaGridItem);
        View payBillsGridItem = findViewById(R.id.payBillsGridItem);
        View convertGridItem = findViewById(R.id.convertGridItem);
        View favoritesGridItem = findViewById(R.id.favoritesGridItem);
        View remitGridItem = findViewById(R.id.remitGridItem);
        View bitcoinPriceGridItem = findViewById(R.id.bitcoinPriceGridItem);
        View rewardsGridItem = findViewById(R.id.rewardsGridItem);
        View giftShopGridItem = findViewById(R.id.shopGridItem);
        View beepGridItem = findViewById(R.id.beepGridItem);
        View coinsProGridItem = findViewById(R.id.coinsProGridItem);
        View travelGridItem = findViewById(R.id.travelGridItem);
        View entertainmentGridItem = findViewById(R.id.entertainmentGridItem);

        // These ids belong to the mini-service tiles, wired after the MINI-SERVICES marker further
        // down.
        View bookyGridItem = findViewById(R.id.useCoinsForBooky);
        View shopeeGridItem = findViewById(R.id.useCoinsForShopee);
        View wuGridItem = findViewById(R.id.useCoinsForTorbeTia);
        View autosweepGridItem = findViewById(R.id.useCoinsForAutosweep);
        View etripGridItem = findViewById(R.id.useCoinsForEasyTrip);
        View kloadGridItem = findViewById(R.id.useCoinsForKload);
        View steamGridItem= findViewById(R.id.useCoinsForSteam);
        View fendatiaGridItem= findViewById(R.id.useCoinsForFendaTia);


        // Opens the convert screen right away, before any tile is wired, whenever the launching
        // intent set the flag; this activity stays underneath it.
        if (shouldLaunchConvert) {
            // The pin is added to every automatic launch, whatever the conversion string holds.
            Intent conversionIntent = new Intent(this,ConvertActivity.class);
            conversionIntent.putExtra("pin",AppSession.getInstance().pin);
            // Source currency is set only for a 7-character string with a dash at index 3.
            // Example: "btc-abc" gives BTC; "abc-xyz" passes the shape check but fails the prefix
            // test, so it gives PBTC; "btc" or null adds no extra, and ConvertActivity gets only
            // the pin.
            if (!TextUtils.isEmpty(conversionString) && conversionString.length() == 7 && conversionString.indexOf("-") == 3) {
                if (conversionString.startsWith("btc")) {
                    conversionIntent.putExtra("SOURCE_CURRENCY", "BTC");
                } else {
                    conversionIntent.putExtra("SOURCE_CURRENCY", "PBTC");
                }
            }
            startActivity(conversionIntent);
        }



        getResources().getColor(R.color.ripple);
        // Every tile follows the same pattern: applyRipple for touch feedback, then a click
        // listener that posts its work with a 100 ms delay.
        AppUtils.applyRipple(reserveBalanceGridItem);
        reserveBalanceGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // new Handler() binds to the looper of the thread running onClick, the main
                // thread, so the runnable and the startActivity inside it run on the UI thread 100
                // ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The analytics event is sent when the delayed runnable fires, not at the
                        // moment of the tap.
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Cash-In", null, null);
                        Intent cashInIntent = new Intent(AllServicesActivity.this, CashInListingActivity.class);
                        // The pin is read from AppSession when the delayed runnable runs, not in
                        // onCreate, so every grid item passes the current value.
                        cashInIntent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(cashInIntent,0);
                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(payToMerchantGridItem);
        payToMerchantGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Cash-Out", null, null);
                        // This is the same listing the remit tile opens, but without the "mode"
                        // extra.
                        Intent intent = new Intent(AllServicesActivity.this, CashOutListingActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(intent,0);
                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(creditsLoadGridItem);
        creditsLoadGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Buy Load", null, null);
                        // Navigation waits for the selfie prompt, which gets the current
                        // AppSession: only onConfirm opens JaldeTiaActivity, and onDismiss is
                        // empty, so closing the prompt leaves the user on this grid.
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                Intent jaldeTiaIntent = new Intent(AllServicesActivity.this, JaldeTiaActivity.class);
                                jaldeTiaIntent.putExtra("pin", AppSession.getInstance().pin);
                                startActivityForResult(jaldeTiaIntent,0);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(payBillsGridItem);
        payBillsGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Pay Bills", null, null);
                        Intent payBillsIntent = new Intent(AllServicesActivity.this, PayBillsActivity.class);
                        payBillsIntent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(payBillsIntent, 0);
                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(remitGridItem);
        remitGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Remit", null, null);
                        Intent intent = new Intent(AllServicesActivity.this, CashOutListingActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        // mode 1 is what separates remit from the plain cash-out tile, which opens
                        // the same listing activity without this extra.
                        intent.putExtra("mode", 1);
                        startActivityForResult(intent, 0);
                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(convertGridItem);
        convertGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Convert", null, null);

                        // Unlike the automatic launch in onCreate, this path never sets
                        // SOURCE_CURRENCY, and it uses startActivity, so no result is expected.
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(AllServicesActivity.this,ConvertActivity.class);
                                intent.putExtra("pin",AppSession.getInstance().pin);
                                startActivity(intent);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(bitcoinPriceGridItem);
        // This tile uses lambdas, where this is still the activity, and it routes the launch
        // through SessionAwareNavigator instead of starting the activity directly.
        bitcoinPriceGridItem.setOnClickListener(v -> new Handler().postDelayed(() -> {
            Analytics.with(this).track("AllServ Click BTC Price", null, null);
            SessionAwareNavigator navigator = new SessionAwareNavigator(this);
            // animate is turned off before the start call so the setting applies to this launch.
            navigator.animate = false;
            // The navigator's activity serves as the intent's context.
            Intent intent = new Intent(navigator.activity, DigitalCurrencyListingActivity.class);
            intent.putExtra("pin", AppSession.getInstance().pin);
            // Started through the navigator without a request code, so nothing returns to
            // onActivityResult.
            navigator.startActivity(intent);
        }, 100));

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(rewardsGridItem);
        rewardsGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Promos", null, null);
                        Intent intent = new Intent(AllServicesActivity.this, MissionsActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        // Request code 1 is shared with the gift card and pelbeTec tiles;
                        // onActivityResult takes no action on it.
                        startActivityForResult(intent, 1);
                    }
                },100);
            }
        });



        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(favoritesGridItem);
        favoritesGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Favorites", null, null);

                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                // FavoriteListActivity opens with startActivity, and only after
                                // confirmation, so its result is not collected.
                                Intent intent = new Intent(AllServicesActivity.this, FavoriteListActivity.class);

                                intent.putExtra("pin", AppSession.getInstance().pin);
                                startActivity(intent);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(giftShopGridItem);
        giftShopGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Shop", null, null);
                        Intent intent = new Intent(AllServicesActivity.this, GiftCardListActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(intent, 1);
                    }
                },100);
            }
        });


        View pelbeTecGridItem = findViewById(R.id.pelbeTecGridItem);

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(pelbeTecGridItem);
        pelbeTecGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Games", null, null);
                        Intent intent = new Intent(AllServicesActivity.this, PelbeTecListingActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        // This is the only tile here that sends an outletType extra.
                        intent.putExtra("outletType", "CUSTOM_CATEGORY");
                        startActivityForResult(intent, 1);
                        // overridePendingTransition has to follow the start call directly to apply
                        // to this transition; the new screen slides in from the right.
                        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                },100);
            }
        });


        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(beepGridItem);
        beepGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Beep", null, null);
                        // Like the load tile, Beep opens only on confirmation and uses request
                        // code 0.
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(AllServicesActivity.this, BeepActivity.class);
                                intent.putExtra("pin", AppSession.getInstance().pin);
                                startActivityForResult(intent, 0);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(coinsProGridItem);
        coinsProGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Trade Desk", null, null);
                        Intent intent = new Intent(AllServicesActivity.this, CoinsProActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(intent,0);
                    }
                },100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(travelGridItem);
        travelGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Travel", null, null);
                        Intent intent = new Intent(AllServicesActivity.this, TravelListingActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(intent, 0);
                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(entertainmentGridItem);
        entertainmentGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Entertainment", null, null);
                        Intent intent = new Intent(AllServicesActivity.this, EntertainmentListingActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        startActivityForResult(intent, 0);
                    }
                }, 100);
            }
        });


        //MINI-SERVICES
        getResources().getColor(R.color.ripple);
        // The mini-service tiles start here. The first two go through ShoppingActivity.launch with
        // a key string and 0, one opens the receive screen, and the rest fetch outlet details
        // through requestService.
        AppUtils.applyRipple(bookyGridItem);
        bookyGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Booky", null, null);
                        // The next tile uses the same launcher; only the key string differs.
                        ShoppingActivity.launch(AllServicesActivity.this, "booky", 0);
                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(shopeeGridItem);
        shopeeGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Shopee", null, null);
                        ShoppingActivity.launch(AllServicesActivity.this, "shopee", 0);
                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(wuGridItem);
        wuGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click WU", null, null);
                        // Delegates to startTorbeTiaReceive with type 0, which adds the pin
                        // itself.
                        startTorbeTiaReceive(0);
                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(autosweepGridItem);
        autosweepGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Autosweep", null, null);
                        // Confirming the prompt calls requestService instead of starting a screen
                        // here; what opens next depends on the ServiceSelectCallback built there.
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                // The literal is passed as the outlet id; the next four tiles take
                                // the same path with their own ids.
                                requestService(AllServicesActivity.this,"cashout_travel_autosweep");
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(etripGridItem);
        etripGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click EasyTrip", null, null);
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                requestService(AllServicesActivity.this, "bills_payment_bayad_travel_easytrip");
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(kloadGridItem);
        kloadGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Meralco Kuryente", null, null);
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                requestService(AllServicesActivity.this, "bills_payment_bayad_prepaid_kload");
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                }, 100);
            }
        });


        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(steamGridItem);
        steamGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Steam", null, null);
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                requestService(AllServicesActivity.this, "gaming_pin_steam_wallet_v2");
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.applyRipple(fendatiaGridItem);
        fendatiaGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(AllServicesActivity.this).track("AllServ Click Ang Pao", null, null);
                        SelfiePromptDialog.showSelfiePrompt(AllServicesActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                requestService(AllServicesActivity.this, "red_envelope");
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

                    }
                }, 100);
            }
        });



    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initListeners never ran; otherwise the use case is
        // disposed along with the activity.
        if(outletDetailsUseCase!=null)
            outletDetailsUseCase.dispose();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if ((loadingDialog != null) && (loadingDialog.isShowing()))
            loadingDialog.dismiss();

    }

    //endregion


    //region action bar

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called right after finish so the exit slides out to the right, the reverse of
                // the slide used when the pelbeTec listing opens.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
