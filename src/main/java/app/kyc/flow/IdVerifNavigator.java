/*
 * Chooses the next KYC screen for a verification and returns an Intent carrying the verification,
 * the session pin and a short-flow flag. Duplicate verifications always go to the long info screen
 * in refresher mode. All others pass through a fixed chain of checks: completeness and session
 * refresh, record state, postal code, name and email, document validity, then employment status.
 */
package app.kyc.flow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.mobile.core.account.AppSession;
import app.auth.DocumentTypes;
import app.verification.Identity;
import app.verification.KycVerification;

import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeEmployedActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeSelfEmployedActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeStatusActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifIncomeUnemployedOtherActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifInfoLongActivity;
import com.braletix.coinsapp.kyc.idverif.views.IdVerifUploadActivity;
import com.braletix.coinsapp.views.AccountCheckActivity;

import java.util.Arrays;

public class IdVerifNavigator {

    public Intent resolveNextScreen(KycVerification v, Context context) {
        AppSession session = AppSession.getInstance();

        // The duplicate path returns early with its own extras, including EXTRA_IS_KYC_REFRESHER,
        // and skips the shared extras at the end.
        if (v.isDuplicate) {
            Intent intent;
            AppSession appSession = AppSession.getInstance();
            boolean isLongFlow = v.isIncomplete() || appSession.fullKycRefresh;
            boolean isUnknownDocType = false;

            // A document type missing from DocumentTypes.supportedDocuments is moved into comment
            // and cleared, so the next screen sees no selected type. A null type is left as it is.
            if (v.documentType != null && !Arrays.asList(DocumentTypes.supportedDocuments).contains(v.documentType)) {
                isUnknownDocType = true;
            }

            if (isUnknownDocType) {
                v.comment = v.documentType;
                v.documentType = null;
            }

            intent = new Intent(context, IdVerifInfoLongActivity.class);
            intent.putExtra("EXTRA_IS_KYC_REFRESHER", true);
            intent.putExtra("pin", appSession.pin);
            intent.putExtra("EXTRA_IDENTITY_VERIFICATION", v);
            intent.putExtra("EXTRA_IS_SHORT_FLOW", !isLongFlow);

            return intent;
        }

        // The long flow is taken when the verification is incomplete or the session asks for a
        // full refresh, and EXTRA_IS_SHORT_FLOW carries the opposite of this value.
        boolean isLongFlow = v.isIncomplete() || session.fullKycRefresh;
        Intent intent;

        if (isLongFlow) {
            intent = new Intent(context, IdVerifInfoLongActivity.class);
        } else if (v.isDuplicateRecord()) {
            intent = new Intent(context, AccountCheckActivity.class);
        } else {
            // A non-empty postal code sends the user straight to upload, before name, email or
            // document are examined.
            if (!TextUtils.isEmpty(v.postalCode)) {
                intent = new Intent(context, IdVerifUploadActivity.class);
            } else if (TextUtils.isEmpty(v.lastName) || TextUtils.isEmpty(v.email)) {
                intent = new Intent(context, AccountCheckActivity.class);
            } else {
                // Verified needs all of these: a document type that DocumentTypes recognises, an
                // expiry date when that type is flagged isExpired, a submitted date when it is a
                // primary identity, and at least one role.
                boolean isVerified = false;
                if (v.documentType != null) {
                    Identity identity = DocumentTypes.getDocumentType(v.documentType);
                    if (identity != null) {
                        if (!identity.isExpired || v.expiryDate != null) {
                            if (!identity.isPrimaryIdentity() || v.submittedDate != null) {
                                if (v.roles != null && !v.roles.isEmpty()) {
                                    isVerified = true;
                                }
                            }
                        }
                    }
                }

                if (isVerified) {
                    // Example: a non-duplicate, complete verification with no full refresh, an
                    // empty postal code, last name and email set, a verified document and
                    // employmentStatus "student" leads to IdVerifIncomeUnemployedOtherActivity
                    // with EXTRA_IS_SHORT_FLOW true. An unrecognised status falls back to upload.
                    if (TextUtils.isEmpty(v.employmentStatus)) {
                        intent = new Intent(context, IdVerifIncomeStatusActivity.class);
                    } else if (v.employmentStatus.equals("employed")) {
                        intent = new Intent(context, IdVerifIncomeEmployedActivity.class);
                    } else if (v.employmentStatus.equals("self_employed")) {
                        intent = new Intent(context, IdVerifIncomeSelfEmployedActivity.class);
                    } else if (v.employmentStatus.equals("retired") || v.employmentStatus.equals("student") || v.employmentStatus.equals("unemployed")) {
                        intent = new Intent(context, IdVerifIncomeUnemployedOtherActivity.class);
                    } else {
                        intent = new Intent(context, IdVerifUploadActivity.class);
                    }
                } else {
                    intent = new Intent(context, IdVerifUploadActivity.class);
                }
            }
        }

        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("EXTRA_IDENTITY_VERIFICATION", v);
        intent.putExtra("EXTRA_IS_SHORT_FLOW", !isLongFlow);

        return intent;
    }
}
