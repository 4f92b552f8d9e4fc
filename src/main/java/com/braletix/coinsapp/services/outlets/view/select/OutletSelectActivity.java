/*
 * Shows a list of outlets to choose from and sends the chosen one to a cash-out amount screen,
 * after checks on email, verification level and phone. The view model supplies a load state and
 * outlet lists, which are observed and pushed into the view UI. onCreate either posts an outlet
 * list passed in the intent or starts a load, using an optional category as the search query. User
 * actions come back from the view UI through the listener callbacks, which start the verification,
 * email update or cash-out screens. A successful result for request code 42, the cash-out launch,
 * closes this screen.
 */
package com.braletix.coinsapp.services.outlets.view.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.ui.base.MessageActivity;
import app.ui.card.CardFactory;
import app.limits.dialog.RestrictLimitsDialog;
import app.limits.dialog.UpgradeLimitsDialog;
import app.bills.ui.BillsViewModelFactory;
import app.outlets.select.OutletSelectView;
import app.outlets.select.OutletSelectViewModel;
import app.cashout.outlets.OutletGroup;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;

import com.braletix.coinsapp.settings.account.email.UpdateEmailActivity;
import com.braletix.coinsapp.settings.account.phone.UpdatePhoneActivity;
import com.braletix.coinsapp.views.CashOutAmountActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import wallet.util.WalletUtils;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class OutletSelectActivity extends MessageActivity implements OutletSelectView.OutletSelectListener {
    /**
     * Assigned in initListeners; onCreate, onRetry and onOutletClick all call into it, so it must
     * be set before any of them run.
     */
    public OutletSelectViewModel viewModel;
    /**
     * Created in initViews; the observers and the dialog branches of onOutletClick all draw
     * through it.
     */
    public OutletSelectView viewUi;

    @Override
    public void initListeners() {
        // ViewModelProvider keeps the instance in this activity's ViewModelStore, so after a
        // configuration change the same view model, with its loaded outlets, is returned.
        BillsViewModelFactory viewModelFactory = new BillsViewModelFactory(getApplication());
        ViewModelStore viewModelStore = getViewModelStore();
        // Reuse the view model stored under the default key, or create and store a new one
        ViewModel storedViewModel = new ViewModelProvider(viewModelStore, viewModelFactory).get(OutletSelectViewModel.class);
        viewModel = (OutletSelectViewModel) storedViewModel;

        // Loading shows the skeleton placeholders through showEmpty, and failure shows the retry
        // dialog through showLoading; any other status changes nothing here.
        viewModel.getState().observe(this, outletsLoadState -> {
            if (outletsLoadState.status == OutletSelectViewModel.OutletsLoadState.GET_OUTLETS_LOADING) {
                viewUi.showEmpty();
            } else if (outletsLoadState.status == OutletSelectViewModel.OutletsLoadState.GET_OUTLETS_FAILED) {
                viewUi.showLoading();
            }
        });

        // Each new list replaces the adapter's contents and resets any search filtering.
        viewModel.getOutlets().observe(this, outlets -> {
            viewUi.showOutlets(outlets);
        });
    }

    @Override
    public void initViews() {
        // The card factory supplies the lifecycle and inflater; with a null parent the root view
        // is inflated unattached and then set as the content view.
        CardFactory cardFactory = getPresenter().getCardFactory();
        viewUi = new OutletSelectViewUiImpl(cardFactory.owner, cardFactory.inflater, null);
        setContentView(viewUi.getRootView());
    }

    /**
     * Null and empty phones both count as missing, but a whitespace-only phone counts as present.
     */
    public final boolean isPhoneMissing() {
        return AppSession.getInstance().getPhone(this) == null
                || AppSession.getInstance().getPhone(this).equals("");
    }

    /**
     * Reached from the verification-required dialog's verify button; request code 0 means this
     * screen stays open when it returns.
     */
    @Override
    public void onVerifyAccount() {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivityForResult(intent, 0);
    }

    /**
     * Reached from the email-required dialog's verify button; it opens the email update screen
     * with the session pin.
     */
    @Override
    public void onAddOutlet() {
        Intent intent = new Intent(this, UpdateEmailActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 42 is the request code used for the cash-out amount screen, so a completed cash-out also
        // closes this list; results for code 0 are ignored here.
        if (requestCode == 42 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are required: with none, a toast is shown and the screen finishes without
        // loading.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.containsKey("title")) {
                setToolbarTitle(bundle.getString("title"));
            }

            // A caller-supplied list is shown as it is, with no load; otherwise outlets are
            // loaded, narrowed by the category when one was given.
            if (bundle.containsKey("outlets")) {
                // Unchecked cast: the extra must hold a serializable List of Outlet.
                List<Outlet> outlets = (List<Outlet>) bundle.getSerializable("outlets");
                viewModel.postOutlets(outlets);
            } else {
                if (bundle.containsKey("outlet_category")) {
                    viewModel.setSearchQuery(bundle.getString("outlet_category"));
                }
                viewModel.loadOutlets();
            }
        } else {
            Toast.makeText(this, "Bundle missing", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRetry() {
        // Called from the error dialog's retry button.
        viewModel.loadOutlets();
    }

    /**
     * Exact, case-sensitive match, and outlet.id must not be null.
     */
    public final boolean isEgiveCash(Outlet outlet) {
        return outlet.id.equals("egivecash");
    }

    @Override
    public void onOutletClick(Outlet outlet) {
        // The analytics event, with the outlet id as category, is logged before any of the checks.
        WalletUtils.logEvent(this
                , "User Views Pay Bills"
                , new Pair<String, String>("action", "User Selects from Search")
                , new Pair<String, String>("category", outlet.id)
        );
        // The checks run in the prompt listener's onConfirm; onDismiss does nothing, so the
        // selection is dropped.
        SelfiePromptDialog.showSelfiePrompt(this
                , AppSession.getInstance()
                , new ResultPromptDialog.ResultPromptListener() {
                    @Override
                    public void onConfirm() {
                        // The first matching branch wins: an outlet that needs email, with a
                        // stored email that is null, the text "null" or blank, gets the email
                        // dialog; a user at level 1 gets the upgrade-limits dialog; an outlet
                        // whose level is above the user's gets the verification dialog only when
                        // that level exceeds 1; anything else goes on to cash-out. Example: a user
                        // at level 2 picking a level 3 outlet sees the verification dialog, while
                        // a user at level 0 picking a level 1 outlet sees nothing.
                        if (outlet.emailRequired && (AppSession.getInstance().getStoredEmail(OutletSelectActivity.this) == null
                                || AppSession.getInstance().getStoredEmail(OutletSelectActivity.this).equalsIgnoreCase("null")
                                || AppSession.getInstance().getStoredEmail(OutletSelectActivity.this).trim().isEmpty())) {
                            viewUi.showError();
                        } else if (AppSession.getInstance().getVerificationLevel(OutletSelectActivity.this) == 1) {
                            //Launch upgrade limit dialog
                            UpgradeLimitsDialog dialog = UpgradeLimitsDialog.newInstanceDefault();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(dialog, "upgrade-limits-fragment");
                            // commitAllowingStateLoss lets the dialog be added even when the
                            // confirm arrives after the activity state was saved, at the cost of
                            // the dialog not being restored.
                            transaction.commitAllowingStateLoss();
                        } else if (outlet.verificationLevel > AppSession.getInstance().getVerificationLevel(OutletSelectActivity.this)) {
                            if (outlet.verificationLevel > 1) {
                                viewUi.showContent();
                            }
                        } else {
                            // The egivecash outlet with no phone gets the restricted-limits
                            // dialog, whose verify callback opens the phone update screen; the
                            // return stops the cash-out launch.
                            if (isEgiveCash(outlet) && isPhoneMissing()) {
                                RestrictLimitsDialog restrictLimitsDialog = RestrictLimitsDialog.newInstance(RestrictLimitsDialog.OLD_L1_MOBILE_EGC_LIMIT);
                                restrictLimitsDialog.setVerifyCallback(new RestrictLimitsDialog.VerifyCallback() {
                                    @Override
                                    public void onVerified() {
                                        Intent intent = new Intent(OutletSelectActivity.this, UpdatePhoneActivity.class);
                                        intent.putExtra("EXTRA_RETURN_TO_MAIN_WALLETS_SCREEN", true);
                                        intent.putExtra("pin", AppSession.getInstance().pin);
                                        startActivity(intent);
                                    }
                                });
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.add(restrictLimitsDialog, "restrict-upgrade-limits-fragment");
                                fragmentTransaction.commitAllowingStateLoss();
                                return;
                            }

                            //Continue processing.
                            OutletGroup outletGroup = new OutletGroup(outlet);

                            Intent intent = new Intent(OutletSelectActivity.this, CashOutAmountActivity.class);
                            intent.putExtra("pin", AppSession.getInstance().pin);
                            intent.putExtra("mode", 3);
                            intent.putExtra("outlet_group", outletGroup);
                            intent.putExtra("isFavorite", false);
                            intent.putExtra("isNationalQr", false);
                            // Request code 42 is the one onActivityResult matches to close this
                            // screen.
                            OutletSelectActivity.this.startActivityForResult(intent, 42);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                }
        );
    }

    /**
     * Starts this screen for request code 0 with no options; no outlet list is passed, so the
     * screen loads outlets itself.
     */
    public static void startWithTitle(Activity context, String title) {
        Intent intent = new Intent(context, OutletSelectActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("title", title);
        ActivityCompat.startActivityForResult(context, intent, 0, null);
    }

    /**
     * The category is read in onCreate as the search query for the load.
     */
    public static void startWithCategory(Activity context, String title, String category) {
        Intent intent = new Intent(context, OutletSelectActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("title", title);
        intent.putExtra("outlet_category", category);
        ActivityCompat.startActivityForResult(context, intent, 0, null);
    }
}
