/*
 * Renders the wallet privacy screen: account name, verification type and month, avatar, and the
 * public/private choice. It reports user actions to PrivacyViewListener listeners. showUserDetails
 * fills everything from an AppSession and attaches click handlers, and the other methods are small
 * hooks the activity calls as view-model events arrive. Two progress dialogs are kept in fields so
 * that the hook that opens one and the hook that closes it share it: savingDialog for privacy
 * changes and loadingDialog for loading details.
 */
package com.braletix.coinsapp.settings.privacy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import asia.coins.mobile.R;

import app.mobile.core.account.AppSession;
import fingerprint.cookie.ErrorLogger;
import app.settings.privacy.PrivacyView;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;
import com.google.android.material.snackbar.Snackbar;

import wallet.util.WalletUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpdateWalletPrivacyViewUiImpl extends BaseLifecycleAwareObservableViewUi<PrivacyView.PrivacyViewListener> implements PrivacyView {

    public TextView nameView, sinceView, secondaryInfoView;
    public View privateOption, publicOption, imageFrame;
    public Button verifyButton;
    public ImageView avatarView;
    public ProgressDialog savingDialog, loadingDialog;

    public UpdateWalletPrivacyViewUiImpl(LifecycleOwner owner, LayoutInflater inflater, ViewGroup parent) {
        super(owner.getLifecycle(), inflater, parent);

        nameView = (TextView) findChildView(R.id.verifName);
        sinceView = (TextView) findChildView(R.id.verifSince);

        avatarView = (ImageView) findChildView(com.appsflyer.R.id.image);
        privateOption = findChildView(R.id.privacyPrivate);
        publicOption = findChildView(R.id.privacyPublic);

        verifyButton = (Button) findChildView(R.id.verifyAccount);
        secondaryInfoView = (TextView) findChildView(R.id.secondaryInfo);
        imageFrame = findChildView(R.id.imageFrame);
    }

    /**
     * Turns a verification type into the label shown in the since line. Unverified accounts read
     * as personal, unknown types are returned unchanged, and type must not be null.
     */
    public String accountTypeLabel(String type) {
        if (type.equals("individual")) {
            return "personal account";
        } else if (type.equals("business")) {
            return "business account";
        } else if (type.equals("unverified")) {
            return "personal account";
        }

        return type;
    }

    @Override
    public void showUserDetails(AppSession details) {

        // verifiedAs must not be null, because it is compared with equals below.
        String verifiedAs= details.getVerifiedAs(getContext());

        // Marks the option that matches the session's current privacy before anything else is
        // drawn.
        if (details.isWalletPublic(getContext())) {
            showPrivacyError();
        } else {
            hideLoading();
        }

        // A missing name part becomes empty and the joining space is trimmed. For example, first
        // "Jo" and last null gives "Jo".
        String fullName = ((details.getFirstName(getContext()) != null ? details.getFirstName(getContext()) : "")
                + " "
                + (details.getLastName(getContext()) != null ? details.getLastName(getContext()) : "")).trim();


        // Zero means no branch chose a drawable, which happens for a type other than the three
        // handled, and it leaves the frame background untouched.
        int background = 0;

        if (verifiedAs.equals("individual")) {

            background = R.drawable.bg_circle_individual;

            // An empty name keeps whatever the layout or an earlier call showed.
            if(!TextUtils.isEmpty(fullName)) {
                nameView.setText(fullName);
            }

            verifyButton.setVisibility(View.GONE);
        } else if (verifiedAs.equals("business")) {

            background = R.drawable.bg_circle_business;

            if (details.getBusinessName(getContext()) != null) {
                nameView.setText(
                        details.getBusinessName(getContext())
                );
            }

            // Unless the business name is the literal text "null", it becomes fullName; otherwise
            // the personal name built above is kept. So a business name of "null" with first name
            // "Jo" ends up shown as Jo, while with no personal name the text set just above stays.
            if(details.getBusinessName(getContext()) != null && !details.getBusinessName(getContext()).equals("null")) {
                fullName = details.getBusinessName(getContext());
            }

            if(!TextUtils.isEmpty(fullName)) {
                nameView.setText(fullName);
            }

            verifyButton.setVisibility(View.GONE);
        } else if (verifiedAs.equals("unverified")) {

            // Unverified accounts show placeholder text, can only stay private, and get the verify
            // button and an explanatory message.
            nameView.setText("Your Name");

            verifyButton.setVisibility(View.VISIBLE);
            publicOption.setEnabled(false);
            publicOption.setSelected(false);
            privateOption.setSelected(true);
            publicOption.setAlpha(0.5f);

            secondaryInfoView.setText(getContext().getString(R.string.privacy_unverified_account_msg));

            background = R.drawable.bg_circle_unverified;
        }

        if (background != 0) {
            imageFrame.setBackgroundResource(background);
        }

        Date verifiedAt = details.getVerifiedAt(getContext());
        // Without a verification date the current month is shown; the pattern gives an abbreviated
        // month and a four-digit year in the default locale.
        Date d = verifiedAt != null ? verifiedAt : Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("MMM yyyy");


        sinceView.setText(getContext().getString(R.string.verified_account_type_since_date,
                accountTypeLabel(verifiedAs),
                formatter.format(d)));

        {
            // The avatar is only loaded for a non-blank Facebook id, requested at 300 by 300 with
            // img_user_placeholder as the placeholder; otherwise the layout's image stays.
            String fbid = details.getFacebookId(getContext());
            if (fbid != null && !fbid.trim().equals("")) {
                avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                WalletUtils.getSessionComponent(avatarView.getContext())
                        .load(ErrorLogger.buildAvatarUrl(getContext(), fbid, 300, 300))
                        .placeholder(R.drawable.img_user_placeholder)
                        .into(avatarView);
            }
        }

        // Unverified accounts get no option handlers, so their disabled choice cannot trigger a
        // privacy change; setOnClickListener replaces any handler set by an earlier call.
        if (!verifiedAs.equals("unverified")) {

            publicOption.setOnClickListener(v -> {
                for (PrivacyViewListener listener : getListeners()) {
                    listener.onPrivacyChanged();
                }
            });

            privateOption.setOnClickListener(v -> {
                for (PrivacyViewListener listener : getListeners()) {
                    listener.onEmailClick();
                }
            });
        }

        // The verify button reaches the listeners as onBack.
        verifyButton.setOnClickListener(v -> {
            for (PrivacyViewListener listener : getListeners()) {
                listener.onBack();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_privacy_settings;
    }

    @Override
    public void showPrivacyEnabled() {

        // savingDialog is null until showPrivacyDisabled first runs, and dismissing is skipped
        // when the dialog is not showing.
        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
    }

    @Override
    public void showPrivacyDisabled() {

        // Each call opens a new dialog and keeps only the latest one in savingDialog.
        savingDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.changing_privacy_settings));
    }

    @Override
    public void showEmail(String message) {

        // Shows the message as a long snackbar on a red background with neutral text; the
        // snackbar's own text view is looked up by id so it can be recoloured.
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.status_red_50));

        TextView snackbarText = (TextView) sbView.findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(ContextCompat.getColor(getContext(), R.color.neutral_00));

        snackbar.show();
    }

    /**
     * Draws the wallet as private; showPrivacyError below is its mirror for public.
     */
    @Override
    public void hideLoading() {
        publicOption.setSelected(false);
        privateOption.setSelected(true);
    }

    @Override
    public void showPrivacyError() {
        publicOption.setSelected(true);
        privateOption.setSelected(false);
    }

    @Override
    public void showError() {

        // Opens the details-loading dialog, which showEditEmail closes.
        loadingDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.loading_privacy_settings));
    }

    @Override
    public void showEditEmail() {

        // Same guard as showPrivacyEnabled: if there is no dialog yet, or it is already hidden,
        // there is nothing to do.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading() {

        // Connection-error dialog. Retry notifies onSave and then closes the dialog, while cancel
        // closes it first and then notifies onRetry; the activity answers these by reloading or by
        // finishing.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                for (PrivacyViewListener listener : getListeners()) {
                    listener.onSave();
                }

                dialog.cancel();
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                for (PrivacyViewListener listener : getListeners()) {
                    listener.onRetry();
                }
            }
        });

        dialogBuilder.setMessage(R.string.connection_error);
        dialogBuilder.show();
    }
}
