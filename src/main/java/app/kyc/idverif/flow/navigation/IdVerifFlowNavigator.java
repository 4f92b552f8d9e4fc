/*
 * Decides the order of identity-verification screens and builds the Intents that move between
 * them. Three flags, set through create and afterwards, choose one of four fixed step lists in
 * getSteps, and every lookup of numbers, previous, next or last step indexes into that list. The
 * next and last checks may end the flow one step early depending on the identity's document state,
 * and the back and next builders skip the supporting-document step unless the record is marked
 * deleted. Each screen Intent carries the session pin, the identity, the short-flow flag and, for
 * duplicates, a refresher flag; finishing the flow leads to the refresher home or the main screen.
 */
package app.kyc.idverif.flow.navigation;

import android.content.Context;
import android.content.Intent;

import app.mobile.core.account.AppSession;
import app.config.AppUtils;
import app.verification.KycVerification;

import com.braletix.coinsapp.kyc.idverif.views.IdVerifAddressActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeEmployedActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeSelfEmployedActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeStatusActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeUnemployedOtherActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifInfoLongActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifInfoShortActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifUploadActivity;
import com.braletix.coinsapp.kyc.refresher.KycRefresherHomeActivity;
import com.braletix.coinsapp.kyc.refresher.supportingdocument.UploadSupportingDocumentActivity;
import com.braletix.coinsapp.views.AccountCheckActivity;
import com.braletix.coinsapp.views.MainActivity;

import java.util.Arrays;
import java.util.LinkedList;

public class IdVerifFlowNavigator {
    public static final String[] SHORT_FLOW_STEPS = new String[]{
            "account_check",
            "id_upload",
            "info",
            "source_of_funds",
            "source_of_funds_with_status",
    };

    public static final String[] FULL_FLOW_STEPS = new String[]{
            "info_long",
            "source_of_funds",
            "source_of_funds_with_status",
            "address",
            "id_upload",
    };

    public static final String[] FULL_FLOW_WITH_DOC_STEPS = new String[]{
            "info_long",
            "info_supporting_doc",
            "address",
            "source_of_funds",
            "source_of_funds_with_status",
            "id_upload",
    };

    public static final String[] REFRESHER_STEPS = new String[]{
            "info_long",
            "info_supporting_doc",
            "source_of_funds",
            "source_of_funds_with_status",
            "id_upload"
    };

    public boolean shortFlow;
    public boolean hasSupportingDoc;
    public boolean refresher;
    public boolean addressVerified;

    /**
     * Both branches build a plain navigator and differ only in shortFlow; hasSupportingDoc,
     * refresher and addressVerified stay false until the caller sets them.
     */
    public static IdVerifFlowNavigator create(boolean isShort) {
        final IdVerifFlowNavigator navigator;
        if (!isShort) {
            navigator = new IdVerifFlowNavigator();
            navigator.shortFlow = false;
        } else {
            navigator = new IdVerifFlowNavigator();
            navigator.shortFlow = true;
        }
        return navigator;
    }

    /**
     * With hasSupportingDoc set, refresher picks REFRESHER_STEPS and otherwise
     * FULL_FLOW_WITH_DOC_STEPS; without it, refresher makes no difference and shortFlow alone
     * picks SHORT_FLOW_STEPS or FULL_FLOW_STEPS.
     */
    public final String[] getSteps() {
        if (refresher) {
            return hasSupportingDoc ? REFRESHER_STEPS : shortFlow ? SHORT_FLOW_STEPS : FULL_FLOW_STEPS;
        } else {
            return hasSupportingDoc ? FULL_FLOW_WITH_DOC_STEPS : shortFlow ? SHORT_FLOW_STEPS : FULL_FLOW_STEPS;
        }
    }

    /**
     * Maps a step name to its screen; a null or unknown name yields null, which buildBackIntent
     * returns as no screen and buildNextIntent treats as the end of the flow.
     */
    public final Intent buildStepIntent(String step, Context context, KycVerification identity) {
        if (step == null) return null;

        Intent intent;
        switch (step) {
            case "account_check":
                intent = new Intent(context, AccountCheckActivity.class);
                break;
            case "info":
                intent = new Intent(context, IdVerifInfoShortActivity.class);
                break;
            case "info_long":
                intent = new Intent(context, IdVerifInfoLongActivity.class);
                break;
            case "info_supporting_doc":
                intent = new Intent(context, UploadSupportingDocumentActivity.class);
                break;
            case "source_of_funds":
                intent = new Intent(context, IdVerifIncomeStatusActivity.class);
                break;
            case "source_of_funds_with_status":
                // The income screen depends on the status saved in `employmentStatus`. Anything other than
                // "employed" or "self_employed" goes to the unemployed/other screen. `identity`
                // and its `employmentStatus` must be non-null for this step.
                if (identity.employmentStatus.equals("employed")) {
                    intent = new Intent(context, IdVerifIncomeEmployedActivity.class);
                } else if (identity.employmentStatus.equals("self_employed")) {
                    intent = new Intent(context, IdVerifIncomeSelfEmployedActivity.class);
                } else {
                    intent = new Intent(context, IdVerifIncomeUnemployedOtherActivity.class);
                }
                break;
            case "id_upload":
                intent = new Intent(context, IdVerifUploadActivity.class);
                break;
            case "address":
                intent = new Intent(context, IdVerifAddressActivity.class);
                break;
            default:
                intent = null;
        }

        return intent;
    }

    /**
     * One-based position in the current list, e.g. "address" in FULL_FLOW_STEPS is index 3 and
     * gives 4; a name not in the list gives indexOf -1 and so 0.
     */
    public int getStepNumber(String step) {
        return Arrays.asList(getSteps()).indexOf(step) + 1;
    }

    /**
     * Returns null for the first step (index 0) and for a name not in the list (index -1).
     */
    public final String getPreviousStep(String step) {
        final LinkedList<String> steps = new LinkedList<>(Arrays.asList(getSteps()));
        final int index = steps.indexOf(step);
        return index <= 0 ? null : steps.get(index - 1);
    }

    /**
     * Uses the same isDeactivated, isEnabled and offset rule as getNextStep, so both agree on
     * where the flow ends. With offset 2 in FULL_FLOW_WITH_DOC_STEPS (six steps), index 4
     * "source_of_funds_with_status" counts as last and "id_upload" never does; a null identity
     * always gives offset 1.
     */
    public boolean isLastStep(String step, KycVerification identity) {
        boolean isDeactivated = identity != null && !identity.isEligible()
                && identity.isSameType(identity.documentType);
        boolean isEnabled = identity != null && identity.isSameDocument(identity.documentType);

        final LinkedList<String> steps = new LinkedList<>(Arrays.asList(getSteps()));
        // an offset of 2 treats the step before the final one as the last
        int stepOffset = (hasSupportingDoc && isDeactivated && !isEnabled) ? 2 : 1;
        return steps.get(steps.size() - stepOffset).equals(step);
    }

    public final String getNextStep(String step, KycVerification identity) {
        boolean isDeactivated = identity != null && !identity.isEligible()
                && identity.isSameType(identity.documentType);
        boolean isEnabled = identity != null && identity.isSameDocument(identity.documentType);

        final LinkedList<String> steps = new LinkedList<>(Arrays.asList(getSteps()));
        // an offset of 2 treats the step before the final one as the last
        int stepOffset = (hasSupportingDoc && isDeactivated && !isEnabled) ? 2 : 1;
        int index = steps.indexOf(step);
        // With offset 2 in FULL_FLOW_WITH_DOC_STEPS, index 4 and beyond return null, so
        // "id_upload" is never reached from here. A name not in the list gives index -1 and
        // returns the first step.
        return index >= steps.size() - stepOffset ? null : steps.get(index + 1);
    }

    /**
     * Only one step is skipped: the previous step is looked up once more when it is
     * "info_supporting_doc" and the record's deleted flag is false, e.g. back from "address" in
     * FULL_FLOW_WITH_DOC_STEPS goes to "info_long". identityVerification must be non-null whenever
     * a previous step exists.
     */
    public Intent buildBackIntent(String currentStep, Context context, KycVerification identityVerification) {
        String previousStep = getPreviousStep(currentStep);
        if (previousStep != null && previousStep.equals("info_supporting_doc")
                && !identityVerification.deleted) {
            previousStep = getPreviousStep(previousStep);
        }
        Intent previousIntent = buildStepIntent(previousStep, context, identityVerification);

        if (previousIntent == null) {
            return null;
        }

        final AppSession session = AppSession.getInstance();
        previousIntent.putExtra("pin", session.pin);
        if (identityVerification.isDuplicate) {
            previousIntent.putExtra("EXTRA_IS_KYC_REFRESHER", true);
        }
        previousIntent.putExtra("EXTRA_IDENTITY_VERIFICATION", identityVerification);
        previousIntent.putExtra("EXTRA_IS_SHORT_FLOW", shortFlow);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an existing instance of the target,
        // so going back and forth does not keep growing the back stack.
        previousIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return previousIntent;
    }

    public Intent buildNextIntent(String currentStep, Context context, KycVerification identity) {
        // Skips "info_supporting_doc" the same way buildBackIntent does, once only.
        String nextStep = getNextStep(currentStep, identity);
        if (nextStep != null && nextStep.equals("info_supporting_doc") &&
                !identity.deleted) {
            nextStep = getNextStep(nextStep, identity);
        }

        Intent intent = buildStepIntent(nextStep, context, identity);
        final AppSession session = AppSession.getInstance();

        if (intent != null) {
            intent.putExtra("pin", session.pin);

            if (identity.isDuplicate) {
                intent.putExtra("EXTRA_IS_KYC_REFRESHER", true);
            }

            intent.putExtra("EXTRA_IDENTITY_VERIFICATION", identity);
            intent.putExtra("EXTRA_IS_SHORT_FLOW", shortFlow);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // A null intent means the flow is over, either because getNextStep returned null or
            // the name maps to no screen.
            if (identity.isDuplicate) {
                Intent homeIntent = KycRefresherHomeActivity.createIntent(context, true);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return homeIntent;
            } else {
                // `birthDate` is parsed as year-month-day. The month is lowered by one before
                // `calculateAge`, so "2008-03-15" gives (2008, 2, 15). Fewer than three numeric
                // parts throws.
                final String[] dobParts = identity.birthDate.split("-");
                final int age = AppUtils.calculateAge(
                        Integer.parseInt(dobParts[0]),
                        Integer.parseInt(dobParts[1]) - 1,
                        Integer.parseInt(dobParts[2]));
                // The age only sets the underage extra; the main screen opens either way.
                final boolean underage = age < 18;
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("pin", session.pin);
                intent.putExtra("from-short-idverif", true);
                intent.putExtra("from-short-idverif-underage", underage);

                // NEW_TASK with CLEAR_TASK clears the whole task, so going back from the main
                // screen does not return to the verification screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        return intent;
    }

    public int getStepCount() {
        return getSteps().length;
    }

    /**
     * Clears the identity's submitted-document fields and sets enabled before attaching it, so the
     * upload screen starts without a document; these changes are made on the passed object itself.
     * No step lookup is done, so this opens the upload screen whatever the current list is.
     */
    public Intent buildUploadIntent(Context context, KycVerification identity) {
        identity.documentType = null;
        identity.rejectReason = null;
        identity.documentNumber = null;
        identity.roles = null;
        identity.submittedDate = null;
        identity.tier = null;
        identity.expiryDate = null;
        identity.issueDate = null;
        identity.enabled = true;

        Intent intent = new Intent(context, IdVerifUploadActivity.class);
        final AppSession apiClient = AppSession.getInstance();

        intent.putExtra("pin", apiClient.pin);

        if (identity.isDuplicate) {
            intent.putExtra("EXTRA_IS_KYC_REFRESHER", true);
        }

        intent.putExtra("EXTRA_IS_SHORT_FLOW", shortFlow);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", identity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

}
