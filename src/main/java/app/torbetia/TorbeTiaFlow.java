package app.torbetia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.account.UserSession;
import app.kyc.flow.IdVerificationViewModel;
import app.kyc.flow.VerificationRepositoryAdapter;
import app.limits.dialog.RestrictLimitsDialog;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;
import app.verification.dialogs.SelfieViewModelFactory;

import com.braletix.coinsapp.views.AdditionalIdDetailsActivity;
import com.braletix.coinsapp.views.VerificationActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Gates the claim flow on verification state and routes to verification screens, finishing the
 * host activity when it does.
 */
public class TorbeTiaFlow {
    public static boolean flagSet = false;
    public Listener listener;
    public d.m.d.d_2 activity;
    public final RequestCallbacks verifier;

    /**
     * The view model comes from the activity's store under the default key, so other code on the
     * same activity shares this instance. Force-refresh is turned on for it each time a flow is
     * built.
     */
    public TorbeTiaFlow(d.m.d.d_2 activity) {
        this.activity = activity;
        d.q.z.b_2 factory = new SelfieViewModelFactory(activity.getApplication());
        d.q.a0 viewModelStore = activity.getViewModelStore();
        String canonicalName = IdVerificationViewModel.class.getCanonicalName();
        // The store key is built from the canonical name, which local and anonymous classes do not
        // have.
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        Class<IdVerificationViewModel> modelClass = IdVerificationViewModel.class;
        // Reuse the activity-scoped view model, or create and store it with the factory
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        d.q.y viewModel = viewModelStore.a(key);
        // A stored instance of the right class is reused. Otherwise the factory creates one, which
        // replaces whatever sat under the key.
        if (modelClass.isInstance(viewModel)) {
            if (factory instanceof d.q.z.e_2) {
                ((d.q.z.e_2) factory).a(viewModel);
            }
        } else {
            viewModel = factory instanceof d.q.z.c_2
                    ? ((d.q.z.c_2) factory).a(key, IdVerificationViewModel.class)
                    : factory.a(IdVerificationViewModel.class);
            d.q.y previous = viewModelStore.a.put(key, viewModel);
            if (previous != null) {
                // The displaced model is cleared because the store no longer owns it.
                previous.onCleared();
            }
        }
        IdVerificationViewModel idVerificationViewModel = (IdVerificationViewModel) viewModel;
        idVerificationViewModel.setForceRefresh(true);
        verifier = new VerificationRepositoryAdapter(idVerificationViewModel);
    }

    public static boolean isWuReady(Context ctx) {
        return UserSession.getInstance().isVerified(ctx);
    }

    public static boolean isWuLimited(Context ctx) {
        return UserSession.getInstance().isRestricted(ctx);
    }

    public static boolean isWuBlocked(Context ctx) {
        return UserSession.getInstance().isSelfieVerified(ctx);
    }

    public static boolean isWuFullyVerified(Context ctx) {
        return UserSession.getInstance().isFullyVerified(ctx);
    }

    /**
     * A null context or a missing birth date returns false.
     */
    public static boolean isIdExpiringSoon(Context ctx) {
        if (ctx == null) {
            return false;
        }
        Date date = UserSession.getInstance().getBirthDate(ctx);
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are 0-based, so 1 is added before the call. The method returns true when
        // the result is below 16.
        int age = d.a0.c0.a(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return age < 16;
    }

    public static boolean isIdMissing(Context ctx) {
        // A null or empty phone counts as missing.
        return UserSession.getInstance().getPhone(ctx) == null
                || UserSession.getInstance().getPhone(ctx).equals("");
    }

    /**
     * Refresh opens verification straight into a new or draft ID verification and finishes the
     * current activity.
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
                verificationIntent.putExtra("pin", UserSession.getInstance().pin);
                verificationIntent.putExtra("startIdVerificationOnCreate", true);
                verificationIntent.putExtra("EXTRA_START_NEW_OR_DRAFT_ID_VERIF", true);
                activity.startActivity(verificationIntent);
                activity.finish();
            }
        });
        d.m.d.a0 ft = activity.getSupportFragmentManager().a();
        ft.a(0, dialog, "block-outdated", 1);
        ft.b();
    }

    /**
     * The code goes straight to RestrictLimitsDialog. Selfie and ID requests open verification
     * marked as coming from this flow and finish the activity, while address requests do nothing.
     */
    public final void showRestrictUpgradeDialog(int code) {
        RestrictLimitsDialog restrictLimitsDialog = RestrictLimitsDialog.newInstance(code);
        restrictLimitsDialog.setDialogListener(new RestrictLimitsDialog.DialogListener() {
            @Override
            public void onSelfieRequested() {
                Intent intent = new Intent(activity, VerificationActivity.class);
                intent.putExtra("pin", UserSession.getInstance().pin);
                intent.putExtra("startSelfieOnCreate", true);
                intent.putExtra("EXTRA_IS_FROM_WU", true);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onIdRequested() {
                Intent intent = new Intent(activity, VerificationActivity.class);
                intent.putExtra("pin", UserSession.getInstance().pin);
                intent.putExtra("startIdVerificationOnCreate", true);
                intent.putExtra("EXTRA_IS_FROM_WU", true);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onAddressRequested() {
            }
        });

        d.m.d.a0 ft = activity.getSupportFragmentManager().a();
        ft.a(0, restrictLimitsDialog, "restrict-upgrade-limits-fragment", 1);
        ft.b();
    }

    public static boolean isFeatureAllowed(Context context) {
        // A null context counts as allowed.
        return context == null || UserSession.getInstance().isBusinessVerified(context);
    }

    public final void openIdDetails(KycVerification kycVerification) {

        Intent intent = new Intent(activity, AdditionalIdDetailsActivity.class);
        intent.putExtra("pin", UserSession.getInstance().pin);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", kycVerification);
        activity.startActivity(intent);
    }

    public interface Listener {
    }
    public interface Callback {
    }
}
