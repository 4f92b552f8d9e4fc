/*
 * Inflates the settings layout, binds its views, and passes every click to all registered
 * ProfileView.Listener objects. It also draws what the activity pushes in: profile details,
 * loading and error dialogs, KYC change-request cards and the fingerprint switch. Two progress
 * dialogs are kept apart: initLoadingDialog covers init and verification-status loading, and
 * issuesLoadingDialog covers help-center issue loading. errorContainer holds the cards from both
 * showDialog and showRequirement, and changeRequestView remembers the last card added.
 */
package com.braletix.coinsapp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import wallet.util.WalletUtils;
import androidx.lifecycle.Lifecycle;

import app.account.ChangeRequest;
import app.mobile.core.account.AppSession;
import app.auth2.fingerprint.FingerprintAuthenticator;
import app.auth.biometric.BiometricCallback;
import fingerprint.cookie.ErrorLogger;
import app.helpcenter.zendesk.HelpCenterCallbacks;
import kyc.notification.KycActionCard;
import kyc.notification.KycCard;
import kyc.notification.KycCardManager;
import app.kyc.ui.ProfileView;

import java.text.SimpleDateFormat;

public class SettingsViewUiImpl extends BaseLifecycleAwareObservableViewUi<ProfileView.Listener> implements ProfileView {

    public TextView emailText, nameText, memberSinceText, verifyText;
    public TextView settingsEmailText, settingsMobileText, settingsPrivacyText, userAgreementLink, privacyPolicyLink, contactSupportText;
    public TextView settingsPinText;
    public Button settingsFullButton;
    /**
     * Non-null once clearFields has opened it. hideProgress sets it back to null so the next
     * clearFields opens a fresh dialog.
     */
    public ProgressDialog initLoadingDialog;
    /**
     * Opened by onRetry and dismissed by showProgress; it is never set back to null.
     */
    public ProgressDialog issuesLoadingDialog;
    public ViewGroup errorContainer;
    /**
     * Replaced with a new manager on every showDialog call.
     */
    public KycCardManager changeRequestNotifier;
    public ImageView profileImage;
    public View profileFrame;

    /**
     * Created on each startVerification call. showError and onPause act on the most recent one and
     * skip it while it is null.
     */
    public FingerprintAuthenticator fingerprintHelper;
    public Switch fingerprintSwitch;
    public View fingerprintDivider;
    /**
     * Set by both showDialog and showRequirement. showRequirement(null) reads its code to decide
     * whether to clear the container.
     */
    public KycCard changeRequestView;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings;
    }

    public SettingsViewUiImpl(@NonNull Lifecycle viewHost, @NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        super(viewHost, inflater, parent);

        emailText = findView(R.id.emailText);
        TextView phoneText = findView(R.id.phoneText);
        nameText = findView(R.id.nameText);
        memberSinceText = findView(R.id.memberSinceText);
        profileImage = findView(R.id.profileImage);
        profileFrame = findView(R.id.profileFrame);
        verifyText = findView(R.id.verify);
        settingsEmailText = findView(R.id.settingsEmail);
        settingsMobileText = findView(R.id.settingsMobile);
        settingsPrivacyText = findView(R.id.settingsPrivacy);
        userAgreementLink = findView(R.id.linkUserAgreement);
        privacyPolicyLink = findView(R.id.linkPrivacyPolicy);
        settingsFullButton = findView(R.id.settingsFull);
        contactSupportText = findView(R.id.contactSupport);
        errorContainer = findView(R.id.errorContainer);
        settingsPinText = findView(R.id.settingsPin);
        fingerprintSwitch = findView(R.id.settingsFingerprintLogin);
        fingerprintDivider = findView(R.id.settingsFingerprintLoginDivider);

        // Each click is passed to every registered listener in turn; with none registered, the
        // click does nothing.
        settingsEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onUpdateEmailClick();
                }
            }
        });

        settingsMobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onUpdateMobileClick();
                }
            }
        });

        settingsPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onPrivacySettingsClick();
                }
            }
        });
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onUserAgreementClick();
                }
            }
        });
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onPrivacyPolicyClick();
                }
            }
        });
        settingsPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onChangePinClick();
                }
            }
        });
        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the click here, so this is the state the user asked
                // for. It is read before the revert below undoes the click.
                boolean requested = fingerprintSwitch.isChecked();
                for (Listener listener : getListeners()) {
                    listener.onFingerprintToggle(requested);
                }
                // revert the click; the switch is set once authentication succeeds
                fingerprintSwitch.toggle();
            }
        });
        settingsFullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onWebSettingsClick();
                }
            }
        });
        contactSupportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onHelpCenterClick();
                }
            }
        });
        verifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Listener listener : getListeners()) {
                    listener.onVerifyAccountClick();
                }
            }
        });
    }

    @Override
    public void showTitle(String title) {
        settingsMobileText.setText(title);
    }

    @Override
    public void showDialog(Activity context, HelpCenterCallbacks callbacks) {
        // A fresh manager is bound to errorContainer each time, with the given callbacks as its
        // request handler.
        changeRequestNotifier = new KycCardManager(context, errorContainer);
        changeRequestNotifier.requestHandler = callbacks;

        KycCard card = changeRequestNotifier.createCard();
        if (card != null) {
            String style = card.getStyle();
            // Only action_required and warning cards are shown; any other style, or a null card,
            // leaves the container untouched.
            if (style.equals("action_required") || style.equals("warning")) {
                // The container is cleared only when it holds more than one child before the new
                // card is added.
                if (errorContainer.getChildCount() > 1) {
                    errorContainer.removeAllViews();
                }
                changeRequestView = card;
                changeRequestNotifier.card = card;

                errorContainer.setVisibility(View.VISIBLE);
                errorContainer.addView(card.getView());
            }
        }
    }

    @Override
    public void onRetry() {
        // Each call opens a new dialog and overwrites the stored reference.
        issuesLoadingDialog = ProgressDialog.show(getContext(), null, "Loading...");
    }

    @Override
    public void startVerification(Activity context, final String mobileOrEmail, final BiometricCallback callback) {
        fingerprintHelper = FingerprintAuthenticator.create(context, getView());
        // Prompts with the settings scan text and the user's email or phone; the callback receives
        // the outcome.
        fingerprintHelper.authenticate(getContext(), getContext().getString(R.string.scan_your_fingerprint_settings), mobileOrEmail, "", callback);
    }

    @Override
    public void setFingerprintVisible(boolean visible) {
        // The switch and the divider always share the same visibility.
        fingerprintSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        fingerprintDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisible(boolean enabled) {
        // Sets only the checked state; the activity calls it after a successful scan.
        fingerprintSwitch.setChecked(enabled);
    }

    @Override
    public void clearFields() {
        // The null check lets consecutive loading states, such as INIT_LOADING followed by
        // GET_VERIFICATION_STATUS_LOADING, share one dialog.
        if (initLoadingDialog == null) {
            initLoadingDialog = ProgressDialog.show(getContext(), null, "Loading...");
        }
    }

    @Override
    public void hideProgress() {
        if (initLoadingDialog != null && initLoadingDialog.isShowing()) {
            initLoadingDialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing, so a later clearFields always opens a new
        // one.
        initLoadingDialog = null;
    }

    @Override
    public void showProgress() {
        // The reference is kept; the next onRetry replaces it.
        if (issuesLoadingDialog != null && issuesLoadingDialog.isShowing()) {
            issuesLoadingDialog.dismiss();
        }
    }

    @Override
    public void showRequirement(final ChangeRequest changeRequest) {
        if (changeRequest == null) {
            if (changeRequestView != null) {
                // 12 is the email change card, 14 the mobile change card
                if (changeRequestView.getCode() == 12
                        || changeRequestView.getCode() == 14) {
                    errorContainer.removeAllViews();
                    errorContainer.setVisibility(View.GONE);
                }
            }
            return;
        }


        // The card code is 12 for type "email" and 14 for any other type, and the header follows
        // the same split. The body puts scheduledAt through WalletUtils.formatDateLong.
        KycActionCard actionCard = new KycActionCard(getContext(),
                changeRequest.type.equals("email") ? 12 : 14,
                getContext().getString(changeRequest.type.equals("email") ? R.string.home_notif_email_change_request_header : R.string.home_notif_phone_change_request_header),
                getContext().getString(R.string.home_notif_change_request_body, WalletUtils.formatDateLong(changeRequest.scheduledAt)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The container is hidden and emptied before listeners are told, so the
                        // card disappears even when no listener is registered.
                        errorContainer.setVisibility(View.GONE);
                        errorContainer.removeAllViews();
                        for (Listener listener : getListeners()) {
                            listener.onDismissRequest(changeRequest);
                        }
                    }
                },
                "Stop Change", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onStopChangeRequested(changeRequest);
                }
            }
        });
        // Kept so a later null request can find and remove this card. It takes the container alone, so each
        // load on coming back replaces the card of the last one.
        changeRequestView = actionCard;

        // Clears everything the container held, including a card placed there by showDialog.
        errorContainer.removeAllViews();
        errorContainer.addView(actionCard.view);
        errorContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void showSuccess() {
        // Cancel only closes the dialog; OK closes it and then notifies onMoreClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        builder.setTitle(R.string.settings_full_dialog_title);
        builder.setMessage(R.string.settings_full_dialog_msg);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                for (Listener o : getListeners()) {
                    o.onMoreClick();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void showError() {
        if (fingerprintHelper != null) {
            // Cancels the current authentication; before the first startVerification there is
            // nothing to cancel.
            fingerprintHelper.handler.cancel();
        }
    }

    @Override
    public void showEmail(String email) {
        settingsEmailText.setText(email);
    }

    @Override
    public void showProfile(AppSession userSession) {
        // Without a verified-as value, the method returns before touching any view, including the
        // fingerprint switch. This also keeps the switch below from receiving null.
        if (userSession.getVerifiedAs(getContext()) == null) {
            return;
        }
        // A missing part becomes "". For example, first "A" and last null gives "A ", and both
        // null gives " ", which TextUtils.isEmpty counts as non-empty.
        String name = (userSession.getFirstName(getContext()) != null ? userSession.getFirstName(getContext()) : "")
                + " " + (userSession.getLastName(getContext()) != null ? userSession.getLastName(getContext()) : "");

        String businessName = name;
        // The literal string "null" also counts as absent, and then the personal name is used.
        if (userSession.getBusinessName(getContext()) != null && !userSession.getBusinessName(getContext()).equals("null")) {
            businessName = userSession.getBusinessName(getContext());
        }

        if (!TextUtils.isEmpty(userSession.getStoredEmail(getContext()))) {
            emailText.setVisibility(View.VISIBLE);
            emailText.setText(userSession.getStoredEmail(getContext()));
        } else {
            emailText.setVisibility(View.GONE);
        }

        // The format gives an abbreviated month and a four-digit year. Having a verification date
        // also hides the verify link.
        if (userSession.getVerifiedAt(getContext()) != null) {
            SimpleDateFormat msf = new SimpleDateFormat("MMM yyyy");
            memberSinceText.setText(getContext().getString(R.string.settings_verified_since, msf.format(userSession.getVerifiedAt(getContext()))));
            memberSinceText.setVisibility(View.VISIBLE);
            verifyText.setVisibility(View.GONE);
        }

        // A value other than these three cases leaves the frame background and the name text as
        // they were.
        switch (userSession.getVerifiedAs(getContext())) {
            case "business":
                profileFrame.setBackgroundResource(R.drawable.bg_circle_business);

                if (!TextUtils.isEmpty(businessName)) {
                    nameText.setText(businessName);
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setVisibility(View.GONE);
                }
                break;
            case "individual":
                profileFrame.setBackgroundResource(R.drawable.bg_circle_individual);

                if (!TextUtils.isEmpty(name)) {
                    nameText.setText(name);
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    nameText.setVisibility(View.GONE);
                }
                break;
            // The unverified case overrides the member-since text and shows the verify link even
            // if a date was set above. The link is hidden again only when identity is pending and
            // the selfie is verified.
            case "unverified":
                profileFrame.setBackgroundResource(R.drawable.bg_circle_unverified);
                nameText.setText(name);
                nameText.setVisibility(View.VISIBLE);
                memberSinceText.setText(R.string.unverified_member);
                memberSinceText.setVisibility(View.VISIBLE);
                verifyText.setVisibility(View.VISIBLE);
                if (userSession.isIdentityPending(getContext()) && userSession.isSelfieVerified(getContext())) {
                    verifyText.setVisibility(View.GONE);
                }
                break;
        }

        // The placeholder is set first, so a missing or blank Facebook id still resets the image.
        profileImage.setImageResource(R.drawable.img_user_placeholder);
        if (userSession.getFacebookId(getContext()) != null && !userSession.getFacebookId(getContext()).trim().equals("")) {
            // Requests a 100 by 100 image, and the loader shows the placeholder until it arrives.
            String imgUrl = ErrorLogger.getImageUrl(getContext(), userSession.getFacebookId(getContext()), 100, 100);
            WalletUtils.getSessionComponent(profileImage.getContext()).load(imgUrl).placeholder(R.drawable.img_user_placeholder).into(profileImage);
        }

        if (WalletUtils.canUseFingerprint(getContext())) {
            // The switch is synced with the saved preference only on devices that can use
            // fingerprint.
            fingerprintSwitch.setChecked(userSession.isFingerprintAuthEnabled(getContext()));
        }
    }

    @Override
    public void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CoinsAlertDialog);
        // Retry notifies onRetryClick and Cancel notifies onErrorDismissed; each then dismisses
        // the dialog.
        builder.setPositiveButton(getContext().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (Listener listener : getListeners()) {
                    listener.onRetryClick();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (Listener listener : getListeners()) {
                    listener.onErrorDismissed();
                }
                dialog.dismiss();
            }
        });
        builder.setMessage(msg);
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the screen pauses on M and later, the latest authenticator stops listening.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintHelper != null) {
                fingerprintHelper.stopListening();
            }
        }
    }
}
