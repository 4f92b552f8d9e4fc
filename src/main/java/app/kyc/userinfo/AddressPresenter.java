/*
 * Decides where the verification flow goes once the basic user info is loaded. loadVerification
 * fetches the profile through the Callbacks data source and either routes it through
 * handleVerificationResult or disables submission. handleVerificationResult checks the profile
 * fields in step order and then shows the first incomplete step, enables the form, or completes
 * the submission with an AddressSubmitCallback. handleFieldError maps a server field error to the
 * step that owns that field. Session flags come from the AppSession singleton, and several calls
 * cast the view to Context, which throws ClassCastException unless the view is one.
 */
package app.kyc.userinfo;

import android.content.Context;
import android.text.TextUtils;

import app.mobile.core.account.AppSession;
import app.auth.ApiErrorResponse;
import app.network.callback.Callbacks;
import app.verification.Profile;

public class AddressPresenter implements NationalityTag {

    public final AddressView view;
    public final Callbacks dataSource;
    /**
     * Set to true only in handleVerificationResult, and later passed to setFormEnabled.
     */
    public boolean hasSubmitted;
    /**
     * Starts false. While it is false, handleVerificationResult may enable the form instead of
     * completing the submission.
     */
    public boolean isSubmitting;

    public AddressPresenter(AddressView view, Callbacks dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        hasSubmitted = false;
        isSubmitting = false;
    }

    /**
     * With basicInfoSubmitted false, always re-routes. With it true, re-routes only when KYC is required;
     * otherwise a profile with a document sets long KYC and disables submit.
     */
    public void loadVerification(boolean basicInfoSubmitted) {
        dataSource.getBasicUserInfo(new Callbacks.Listener() {

            @Override
            public void onSuccess(Profile data) {
                if (!basicInfoSubmitted) {
                    handleVerificationResult(AddressPresenter.this, data);
                }
                else if (requiresKyc()) {
                    handleVerificationResult(AddressPresenter.this, data);
                } else {
                    // Long KYC is flagged only when the profile has fund sources and the view is a
                    // Context. Submit is disabled in either case.
                    if (data !=null && data.fundSources != null) {
                        if (view instanceof Context) {
                            AppSession.getInstance().setLongKyc((Context) view, true);
                        }
                    }
                    view.setSubmitEnabled(false);
                }

            }

            @Override
            public void onError(ApiErrorResponse error) {
                // Any load error sends the user to step 5.
                view.showStep(5);
            }

            @Override
            public void onStart() {
            }

        });
    }


    /**
     * Returns true only when basic info was submitted, the verification level is exactly 1 and no
     * birth date is stored; level 2, for example, gives false. The Context cast is reached only
     * after the first two checks pass, because && short-circuits.
     */
    public final boolean requiresKyc() {
        return AppSession.getInstance().basicInfoSubmitted
                && AppSession.getInstance().verificationLevel == 1
                && AppSession.getInstance().getBirthDate((Context) view) == null;
    }


    public final void handleFieldError(Profile data, ApiErrorResponse error) {
        String fieldName = error.fieldName;
        // The field name prefixes the message, as in "birth_date - " followed by the first server
        // message. A null fieldName throws in the equals checks below.
        String message = fieldName + " - " + error.getFirstMessage();

        // Fields map to steps as follows: the name fields to 0, birth_date to 1, nationality to 2,
        // both current and permanent address fields to 3, and fund source fields to 4.
        if (fieldName.equals("first_name") || fieldName.equals("middle_name") || fieldName.equals("last_name")) {
            view.showFieldError(0,data,message);
        }
        else if (fieldName.equals("birth_date")) {
            view.showFieldError(1,data,message);
        }
        else if (fieldName.equals("nationality")) {
            view.showFieldError(2,data, message);
        }
        else if (fieldName.equals("current_address_street") || fieldName.equals("current_address_city") ||
                fieldName.equals("current_address_province") || fieldName.equals("current_address_postal_code") ||
                fieldName.equals("current_address_country")) {
            view.showFieldError(3,data,message);
        }
        else if (fieldName.equals("permanent_address_street") || fieldName.equals("permanent_address_city") ||
                fieldName.equals("permanent_address_province") || fieldName.equals("permanent_address_postal_code") ||
                fieldName.equals("permanent_address_country")) {
            view.showFieldError(3, data, message);
        }
        else if (fieldName.equals("fund_source") || fieldName.equals("fund_source_description")) {
            view.showFieldError(4, data, message);
        }
        else if (fieldName.equals("non_field_errors")) {
            // The already_submitted code marks long KYC and disables submit. Other non-field
            // codes, and any unrecognized field, go to step 5.
            if (error.getFirstCode().equals("already_submitted")) {
                if (view != null && view instanceof Context) {
                    AppSession.getInstance().setLongKyc((Context) view, true);
                }
                view.setSubmitEnabled( false);
            } else {
                view.showStep(5);
            }
        }
        else {
            view.showStep(5);
        }
    }

    // Sends the user to the first step whose data is still missing, otherwise completes the submission.
    public static void handleVerificationResult(AddressPresenter view, Profile data) {
        // The getFacebookId lookup runs only until hasSubmitted turns true. A non-blank id flips
        // the flag once, and later calls skip the lookup.
        if (!view.hasSubmitted) {
            if (AppSession.getInstance().getFacebookId((Context) view.view) != null) {
                if (!AppSession.getInstance().getFacebookId((Context) view.view).trim().isEmpty()) {
                    view.hasSubmitted = true;
                }
            }
        }
        // Checks run in step order, so the first empty field wins. For example, a profile with a
        // first name but no birthdate shows step 1 even if nationality is also empty.
        if (TextUtils.isEmpty(data.firstName)) {
            // With no first name, a user who needs KYC gets the continue prompt, carrying the
            // session's kycRequired flag, instead of the name-step error.
            if (view.requiresKyc()) {
                boolean aboveOne = AppSession.getInstance().kycRequired;
                view.view.showContinuePrompt(aboveOne, "", 0,data,null);
            } else {
                view.view.showFieldError(0,data,null);
            }
        }
        else if (TextUtils.isEmpty(data.birthdate)) {
            view.view.showFieldError(1,data,null);
        }
        else if (TextUtils.isEmpty(data.nationality)) {
            view.view.showFieldError(2, data,null);
        }
        else if (TextUtils.isEmpty(data.fundSource)) {
            view.view.showFieldError(3, data, null);
        }
        else if (!data.active && TextUtils.isEmpty(data.permanentStreet)) {
            view.view.showFieldError(3, data, null);
        }
        else if (data.fundSources == null) {
            view.view.showFieldError(4, data, null);
        }
        else if (!view.isSubmitting && !AppSession.getInstance().isSelfieVerified((Context) view.view) && !AppSession.getInstance().isVerified((Context) view.view)) {
            view.view.setFormEnabled(view.hasSubmitted);
        }
        else {
            view.dataSource.completeBasicUserInfo(new AddressSubmitCallback(view,data));
        }

    }


}
