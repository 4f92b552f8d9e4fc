/*
 * Groups the verification gates for the claim screen. Static checks read the AppSession singleton,
 * while instance methods show blocking dialogs or start verification screens from the held
 * activity. Construction fetches the activity-scoped VerificationViewModel and wraps it in a
 * RequestCallbacks adapter exposed as verifier. Callers set the listener field, and
 * VerificationCallback reads it when choosing among showOutdatedIdDialog,
 * showRestrictUpgradeDialog and openIdDetails after a verification load.
 */
package app.torbetia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.mobile.core.account.AppSession;
import app.kyc.flow.VerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.limits.dialog.RestrictLimitsDialog;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;
import app.verification.dialogs.SelfieViewModelFactory;

import com.braletix.coinsapp.views.AdditionalIdDetailsActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import java.util.Calendar;
import java.util.Date;
import wallet.util.WalletUtils;

public class TorbeTiaFlow {
    public static boolean needsIdUpdate = false;
    /**
     * VerificationCallback casts this to TorbeTiaClaimFragment.ClaimListener, so any other
     * Listener implementation fails there.
     */
    public Listener listener;
    public FragmentActivity activity;
    public final RequestCallbacks verifier;

    public TorbeTiaFlow(FragmentActivity activity) {
        this.activity = activity;
        ViewModelProvider.Factory factory = new SelfieViewModelFactory(activity.getApplication());
        ViewModelStore viewModelStore = activity.getViewModelStore();
        // Reuse the activity-scoped view model, or create and store it with the factory
        ViewModel viewModel = new ViewModelProvider(viewModelStore, factory).get(VerificationViewModel.class);
        VerificationViewModel idVerificationViewModel = (VerificationViewModel) viewModel;
        // Applied on every construction, including when the provider returns a view model already
        // held in the activity's store.
        idVerificationViewModel.setLoadExisting(true);
        verifier = new VerificationRepositoryAdapter(idVerificationViewModel);
    }

    public static boolean isVerified(Context ctx) {
        return AppSession.getInstance().isVerified(ctx);
    }

    public static boolean isSelfiePending(Context ctx) {
        return AppSession.getInstance().isSelfiePending(ctx);
    }

    public static boolean isSelfieVerified(Context ctx) {
        return AppSession.getInstance().isSelfieVerified(ctx);
    }

    public static boolean isIdentityPending(Context ctx) {
        return AppSession.getInstance().isIdentityPending(ctx);
    }

    /**
     * Returns false rather than throwing when the context or the stored birth date is missing.
     * Calendar.MONTH counts from zero, hence the +1: a March birth date reads as 2 and is passed
     * as 3. Any age that WalletUtils reports below 16 counts as underage.
     */
    public static boolean isUnderage(Context ctx) {
        if (ctx == null) {
            return false;
        }
        Date date = AppSession.getInstance().getBirthDate(ctx);
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int age = WalletUtils.calculateAge(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return age < 16;
    }

    /**
     * Treats both an absent phone and an empty stored phone as missing. The value is fetched from
     * the session twice.
     */
    public static boolean isPhoneMissing(Context ctx) {
        return AppSession.getInstance().getPhone(ctx) == null
                || AppSession.getInstance().getPhone(ctx).equals("");
    }

    /**
     * The two strings go under the keys IdRefreshDialog reads for its header and body. Choosing
     * refresh opens VerificationActivity with the pin and flags to start a new or draft ID
     * verification, then finishes this activity.
     */
    public final void showOutdatedIdDialog(String title, String description) {

        IdRefreshDialog dialog = new IdRefreshDialog();

        final Bundle extras = new Bundle();
        extras.putString("ARGS_HEADER", title);
        extras.putString("ARGS_BODY", description);
        dialog.setArguments(extras);
        dialog.setListener(new IdRefreshDialog.RefreshListener() {
            @Override
            public void onRefresh() {
                Intent verificationIntent = new Intent(activity, VerificationActivity.class);
                verificationIntent.putExtra("pin", AppSession.getInstance().pin);
                verificationIntent.putExtra("startIdVerificationOnCreate", true);
                verificationIntent.putExtra("EXTRA_START_NEW_OR_DRAFT_ID_VERIF", true);
                activity.startActivity(verificationIntent);
                activity.finish();
            }
        });
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "block-outdated");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, in which case it may not be restored after recreation.
        ft.commitAllowingStateLoss();
    }

    /**
     * The code is passed unchanged to RestrictLimitsDialog.newInstance. The selfie and ID choices
     * each open VerificationActivity with the pin, their own start flag and EXTRA_IS_FROM_WU, then
     * finish this activity. The address choice does nothing.
     */
    public final void showRestrictUpgradeDialog(int code) {
        RestrictLimitsDialog restrictLimitsDialog = RestrictLimitsDialog.newInstance(code);
        restrictLimitsDialog.setDialogListener(new RestrictLimitsDialog.DialogListener() {
            @Override
            public void onSelfieRequested() {
                Intent intent = new Intent(activity, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("startSelfieOnCreate", true);
                intent.putExtra("EXTRA_IS_FROM_WU", true);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onIdRequested() {
                Intent intent = new Intent(activity, VerificationActivity.class);
                intent.putExtra("pin", AppSession.getInstance().pin);
                intent.putExtra("startIdVerificationOnCreate", true);
                intent.putExtra("EXTRA_IS_FROM_WU", true);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onAddressRequested() {
            }
        });

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(restrictLimitsDialog, "restrict-upgrade-limits-fragment");
        ft.commitAllowingStateLoss();
    }

    public static boolean isBusinessAccount(Context context) {
        // A null context counts as a business account.
        return context == null || AppSession.getInstance().isBusinessVerified(context);
    }

    /**
     * Unlike the dialog routes, this leaves the current activity running, so going back from
     * AdditionalIdDetailsActivity returns to it.
     */
    public final void openIdDetails(KycVerification kycVerification) {

        Intent intent = new Intent(activity, AdditionalIdDetailsActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", kycVerification);
        activity.startActivity(intent);
    }

    /**
     * Marker types with no methods. Code that needs behaviour casts an instance to a concrete
     * class.
     */
    public interface Listener {
    }
    public interface Callback {
    }
    /** Told by ResumeProfileCallback when the profile reloaded on resume; no step needs more than that yet. */
    public interface ProfileListener {
    }
}
