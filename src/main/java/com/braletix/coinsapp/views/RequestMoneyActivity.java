/*
 * Offers ways to receive funds in the currency named by the launching intent: a request from
 * friends, a QR code, TorbeTia and, for "PBTC" only, an e-wallet outlet list. onCreate resolves
 * the currency (default "BTC"), sets the title and gives each card a click listener that defers
 * its work by 100 ms through a Handler. The friends card goes through a selfie prompt, then the
 * verification gate, then the contacts-permission check in cardPresenter, whose grant opens
 * P2PActivity. The QR card checks for a pending phone change, then an empty phone, and only then
 * goes through the selfie prompt to QRCodeTrustActivity. cardPresenter listens for permission
 * changes between onStart and onStop.
 */
package com.braletix.coinsapp.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashin.listing.controller.OutletListActivity;
import com.braletix.coinsapp.torbetia.TorbeTiaReceiveActivity;

import wallet.util.WalletUtils;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.auth.AppConfig;
import app.account.ChangeRequest;
import app.mobile.core.account.AppSession;
import app.navigation.SessionAwareNavigator;
import app.permission.ui.ContactPermissionRationale;
import app.permission.ui.PermissionController;
import app.permission.ui.PermissionHandler;
import app.permission.ui.PermissionState;
import app.ui.BaseActivity;
import app.ui.handlers.FontSpan;
import app.verification.dialogs.MobileUpdateOngoingDialog;
import app.verification.dialogs.ResultPromptDialog;
import app.verification.dialogs.SelfiePromptDialog;
import app.limits.dialog.UpgradeLimitsDialog;
import app.config.AppUtils;

import java.text.SimpleDateFormat;

public class RequestMoneyActivity extends BaseActivity {

    /**
     * Created at the end of onCreate. The friends card, the onStart and onStop listener pairing
     * and the permission result with code 4 all use it.
     */
    public PermissionController cardPresenter;
    public AlertDialog upgradeDialog;
    /**
     * Never null or blank after onCreate. It decides the title and whether the e-wallet card
     * shows, and it is passed on to P2PActivity and QRCodeTrustActivity.
     */
    public String currency;

    public View friendsCard;
    public View ewalletCard;
    public View qrCard;
    public View torbeTiaCard;

    public static void promptUpgrade(RequestMoneyActivity activity) {
        activity.showUpgradeDialog();
    }

    /**
     * Judged by the session phone: true when getPhone returns null or exactly the empty string. No
     * trimming is done, so a phone of " " counts as present.
     */
    public final boolean isWalletAddressEmpty(){
            return (AppSession.getInstance().getPhone(this) == null || AppSession.getInstance().getPhone(this).equals(""));
    }

    public static boolean checkWalletAddressEmpty(RequestMoneyActivity activity){
            return activity.isWalletAddressEmpty();
    }

    public static void startP2P(RequestMoneyActivity activity) {
        activity.openP2PActivity();
    }

    /**
     * Same flow as the pending-requests screen, except the currency comes from this activity's
     * field.
     */
    public final void openP2PActivity() {
        SessionAwareNavigator navigator = new SessionAwareNavigator(this, 3);

        Intent intent = new Intent(navigator.activity, P2PActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("currency", currency);
        intent.putExtra("mode", 1);
        navigator.startIfLoggedIn(intent);
    }

    /**
     * A new dialog is built on every call and kept in upgradeDialog so both buttons can close it.
     * Only a configured level above 2 replaces the requirement text.
     */
    public final void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Upgrade your account", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                upgradeDialog.cancel();

                Intent intent = new Intent(RequestMoneyActivity.this, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { upgradeDialog.dismiss(); }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_pr_verif_requirement, null);
        if (AppConfig.getInstance().getPaymentRequestVerificationLevel(RequestMoneyActivity.this) > 2) {
            TextView requirementLabel = (TextView) view.findViewById(R.id.requirementText);
            requirementLabel.setText(getString(R.string.pr_address_verification_required));
        }
        builder.setView(view);
        upgradeDialog = builder.create();
        upgradeDialog.show();
    }

    public static void launchTorbeTia(RequestMoneyActivity activity, int defaultAction) {
        activity.openTorbeTia(defaultAction);
    }

    /**
     * Opened with plain startActivity and no login check. The type goes in as "extra_type", and
     * the only caller passes 0.
     */
    public final void openTorbeTia(int type) {
        Intent intent = new Intent(this, TorbeTiaReceiveActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("pin", AppSession.getInstance().pin);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_request_money);

        Analytics.with(this).screen(null, "RequestMoneyActivity", null, null);

        // When the intent has no extras, getExtras returns null and getString throws; that
        // exception and a null or blank value both fall back to "BTC". For example, "  " trims to
        // "" and becomes "BTC".
        try {
            Bundle extras = getIntent().getExtras();
            currency = extras.getString("currency");
            if (currency == null || currency.trim().equals("")) {
                currency = "BTC";
            }
        } catch(NullPointerException ex) {
            currency = "BTC";
        }

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString hTitle;
        // Any currency other than "BTC", for example "PBTC", gets the "Receive PHP" title.
        if (!currency.equals("BTC")) {
            hTitle = new SpannableString("Receive PHP");
        } else {
            hTitle = new SpannableString("Receive Bitcoin");
        }
        
        /**
         * Set the custom font for the action bar title
         */

        FontSpan font = new FontSpan(RequestMoneyActivity.this, "Roboto-Light.ttf");
        hTitle.setSpan(font, 0, hTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportActionBar.setTitle(hTitle);

        friendsCard = findViewById(R.id.requestFromFriendsCard);
        ewalletCard = findViewById(R.id.receiveEwalletCard);
        qrCard = findViewById(R.id.showQrCard);
        torbeTiaCard = findViewById(R.id.receiveTorbeTia);

        // TODO how to alter the background colors of a selector drawable?
        getResources().getColor(R.color.ripple);
        AppUtils.setRippleBackground(friendsCard);
        friendsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card click defers its action by 100 ms on a Handler created in the click
                // callback, so it runs later on the main thread; repeated taps each post their own
                // action.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(RequestMoneyActivity.this).track("Click Payment Request", null, null);

                        //kyc prompt
                        SelfiePromptDialog.showSelfiePrompt(RequestMoneyActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                            @Override
                            public void onConfirm() {
                                // Staff always pass; otherwise a verificationLevel below the
                                // configured level opens the upgrade dialog instead of the
                                // permission check.
                                if (!AppSession.getInstance().isStaff(RequestMoneyActivity.this) && AppSession.getInstance().verificationLevel < AppConfig.getInstance().getPaymentRequestVerificationLevel(RequestMoneyActivity.this)){
                                    promptUpgrade(RequestMoneyActivity.this);
                                } else {
                                    cardPresenter.checkPermission();
                                }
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
        AppUtils.setRippleBackground(qrCard);
        qrCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(RequestMoneyActivity.this).track("Receive_User Clicks Show Coins QR", null, null);

                        //mobile prompt check
                        ChangeRequest changeRequest = AppSession.getInstance().getNextKycPrompt(getApplication());
                        // Only the first matching branch runs: a pending change request of type
                        // "phone" blocks the QR with a dialog before the phone-empty check and the
                        // selfie prompt are reached.
                        if (changeRequest != null && changeRequest.type.equals("phone")){
                            // The pattern gives the full month name, the day, and a 12-hour time
                            // with an am/pm marker, in the default locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d h:mma");
                            String strDate = sdf.format(changeRequest.scheduledAt);
                            String message = getString(R.string.national_qr_pending_mobile_update, strDate);
                            MobileUpdateOngoingDialog updateOngoing = new MobileUpdateOngoingDialog();
                            Bundle args = new Bundle();
                            args.putString("header-text", message);
                            updateOngoing.setArguments(args);
                            updateOngoing.setListener(new MobileUpdateOngoingDialog.UpdateOngoingListener() {
                                @Override
                                public void onDismiss() {
                                    Analytics tracker = Analytics.with(RequestMoneyActivity.this);
                                    Properties params = new Properties();
                                    params.putValue("action", "User Clicks Okay");
                                    params.putValue("type", "receive");
                                    tracker.track("Coins QR- Mobile Prompt", params, null);
                                }
                            });
                            // The dialog fragment is added under its tag without going on the back
                            // stack; dismissing it only sends the analytics event.
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.add(updateOngoing, "mobile-update-pending");
                            ft.commit();
                        } else if (checkWalletAddressEmpty(RequestMoneyActivity.this)) {
                            // Reached only when no phone change is pending and the session phone
                            // is null or empty.
                            Fragment fragment = new UpgradeLimitsDialog();
                            Bundle args = new Bundle();
                            args.putInt("UPGRADE_LIMITS_DIALOG_TYPE", 9);
                            fragment.setArguments(args);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.add(fragment, "upgrade-limits-fragment");
                            ft.commit();
                        } else {
                            //kyc prompt
                            SelfiePromptDialog.showSelfiePrompt(RequestMoneyActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                                @Override
                                public void onConfirm() {
                                    // Opened only after the selfie prompt confirms, with the pin,
                                    // the currency and request code 0.
                                    Intent qrTrustActivity = new Intent(RequestMoneyActivity.this, QRCodeTrustActivity.class);
                                    qrTrustActivity.putExtra("pin", AppSession.getInstance().pin);
                                    qrTrustActivity.putExtra("currency", currency);
                                    startActivityForResult(qrTrustActivity, 0);
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                        }
                    }
                }, 100);
            }
        });

        getResources().getColor(R.color.ripple);
        AppUtils.setRippleBackground(torbeTiaCard);
        torbeTiaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.with(RequestMoneyActivity.this).track("Receive_User Clicks Western Union", null, null);
                        launchTorbeTia(RequestMoneyActivity.this, 0);
                    }
                }, 100);
            }
        });

        // Only "PBTC" wires up the e-wallet card; "BTC" and any other currency hide it.
        if (currency.equals("PBTC")) {

            getResources().getColor(R.color.ripple);
            AppUtils.setRippleBackground(ewalletCard);
            ewalletCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Analytics.with(RequestMoneyActivity.this).track("Receive Click E-Wallet", null, null);

                            SelfiePromptDialog.showSelfiePrompt(RequestMoneyActivity.this, AppSession.getInstance(), new ResultPromptDialog.ResultPromptListener() {
                                @Override
                                public void onConfirm() {
                                    Activity activity = RequestMoneyActivity.this;
                                    // Launched with request code 3 after the selfie prompt
                                    // confirms, carrying the outlet list type, name, currency
                                    // preselection flag and pin.
                                    Intent intent = new Intent(activity, OutletListActivity.class);
                                    intent.putExtra("outlet_list_type", 0);
                                    intent.putExtra("outlet_name", "E-Wallets");
                                    intent.putExtra("preselectBTCCurrency", false);
                                    intent.putExtra("pin", AppSession.getInstance().pin);
                                    if (!TextUtils.isEmpty("ewallet_deposit")) {
                                        intent.putExtra("outletType", "ewallet_deposit");
                                    }
                                    startActivityForResult(intent, 3);
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                        }
                    }, 100);
                }
            });

        } else {
            // hide ewallet deposit card
            ewalletCard.setVisibility(View.GONE);
        }

        // The rationale is tied to the friends card. The request code 4 used here is the one
        // onRequestPermissionsResult matches, and a grant opens P2PActivity.
        cardPresenter = new PermissionController(new ContactPermissionRationale(friendsCard), new PermissionHandler() {
            @Override
            public PermissionState getPermissionState() {
                return WalletUtils.checkContactsPermission(RequestMoneyActivity.this);
            }

            @Override
            public void requestPermission() {
                WalletUtils.requestContactsPermission(RequestMoneyActivity.this, 4);
            }

            @Override
            public void onGranted() {
                startP2P(RequestMoneyActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 4:
                // Only code 4 is handled, and the grant arrays are left to ensureGranted; any
                // other code is ignored.
                cardPresenter.ensureGranted();
                break;
            default:
                // Do not perform anything
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so permission changes reach the controller only
        // while the activity is started.
        cardPresenter.permissions.addListener(cardPresenter);
    }

    @Override
    public void onStop() {
        super.onStop();
        cardPresenter.permissions.removeListener(cardPresenter);
    }
}
