/*
 * Shows a grid of outlets passed in through the launching Intent and, for each outlet event the
 * view reports, asks for a selfie confirmation before routing onward. launch puts the extras that
 * onCreate reads back, and initViews builds the view that forwards adapter events to bindItem.
 * Outlets whose id starts with bills_payment go to the cash-out amount screen, and the rest open
 * the denomination screen under request code 89. An OK result from that screen is passed back to
 * this screen's caller before it closes.
 */
package com.braletix.coinsapp.services.miniservices.listing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.ui.base.MessageActivity;
import app.core.main.base.viewui.ViewUiArgs;
import app.cashout.outlets.OutletGroup;
import app.entertainment.listing.view.ListingView;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;

import com.braletix.coinsapp.services.pelbetec.view.denomination.SelectDenominationActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;

import java.util.ArrayList;

@SuppressWarnings("all")
public class MiniServicesListingActivity extends MessageActivity implements ListingView.BannerBinder {

    /**
     * Created in initViews; onCreate calls showItems on it right after super.onCreate, so the view
     * must already exist by then.
     */
    public ListingView viewUi;
    /**
     * Read from the event_name extra and handed to the denomination screen in both non-bills
     * branches of bindItem.
     */
    public String eventName;
    /**
     * Copied from the launch extra; it picks the adapter in the view and, in bindItem, whether the
     * denomination screen also gets the poster, banner and logo images.
     */
    public boolean hasBanner;

    /**
     * Static wrapper so the anonymous listener in bindItem can run the instance check through an
     * explicit activity reference.
     */
    public static boolean isBillsPayment(MiniServicesListingActivity activity, final Outlet outlet) {
        return activity.isBillsPaymentOutlet(outlet);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        ViewUiArgs viewUiArgs = getPresenter().getViewUiArgs();
        viewUi = new MiniServicesListingViewUiImpl(viewUiArgs.lifecycleOwner, viewUiArgs.inflater, null);
        setContentView(viewUi.getRootView());
    }

    /**
     * Classifies an outlet by id prefix alone: an id such as bills_payment_water gives true, while
     * any id without that exact leading text gives false.
     */
    public final boolean isBillsPaymentOutlet(Outlet outlet) {

        return outlet.id.startsWith("bills_payment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; any other result code is ignored and this screen stays
        // open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 89 is the request code passed to both SelectDenominationActivity calls in
                // bindItem, so only results from that screen are forwarded.
                case 89:
                    // pass the result of the denomination screen back to the caller
                    setResult(RESULT_OK, data);
                    finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // toolbar
        Intent intent = getIntent();
        setToolbarTitle(intent.getStringExtra("title"));

        eventName = intent.getStringExtra("event_name");

        // parse outlets
        if (intent.hasExtra("outlets") && intent.hasExtra("hasBanner")) {
            // The list is shown only when both extras are present, which launch always puts; the
            // outlets were put as a Serializable ArrayList and are cast back here.
            ArrayList<Outlet> outlets = (ArrayList<Outlet>) intent.getSerializableExtra("outlets");
            hasBanner = intent.getBooleanExtra("hasBanner", false);
            viewUi.showItems(outlets, hasBanner);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Puts the session pin, title, outlets, banner flag and event name under the same keys
     * onCreate reads, then starts this screen for a result under the caller's requestCode.
     */
    public static void launch(Activity activity, String eventName, String title, ArrayList<Outlet> outlets, boolean hasBanner, int requestCode) {
        Intent intent = new Intent(activity, MiniServicesListingActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("title", title);
        intent.putExtra("outlets", outlets);
        intent.putExtra("hasBanner", hasBanner);
        intent.putExtra("event_name", eventName);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    public void bindItem(ImageView poster, ImageView banner, ImageView logo, final Outlet outlet) {
        // Every call shows the selfie prompt first; routing happens only in onConfirm, and
        // dismissing does nothing.
        SelfiePromptDialog.showSelfiePrompt(this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm() {
                // The bills check comes before the banner flag, so a bills outlet in a banner list
                // still goes to the amount screen.
                if (isBillsPayment(MiniServicesListingActivity.this, outlet)) {

                    Outlet biller = outlet;
                    // The single outlet is wrapped in an OutletGroup for the outlet_group extra;
                    // this screen is started without a request code, so its outcome never reaches
                    // onActivityResult.
                    OutletGroup outletGroup = new OutletGroup(biller);
                    Intent intent = new Intent(MiniServicesListingActivity.this, CashOutAmountActivity.class);
                    intent.putExtra("pin", AppSession.getInstance().pin);
                    intent.putExtra("mode", 3);
                    intent.putExtra("outlet_group", outletGroup);
                    intent.putExtra("isFavorite", false);
                    intent.putExtra("isNationalQr", false);
                    MiniServicesListingActivity.this.startActivity(intent);
                    MiniServicesListingActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

                } else if (hasBanner) {
                    // In banner mode the adapter supplies real image views; the plain mode sends
                    // nulls for them, which is why that branch uses start without images.
                    SelectDenominationActivity.startWithGame(MiniServicesListingActivity.this, eventName, outlet, null, poster, banner, logo, 89);
                } else {
                    SelectDenominationActivity.start(MiniServicesListingActivity.this, eventName, null, outlet, 89);
                }
            }
        });
    }
}
