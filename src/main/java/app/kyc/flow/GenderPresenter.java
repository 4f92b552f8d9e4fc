/*
 * Validates the gender step and copies gender, birth country and national ID number onto the
 * verification. It then submits the verification through the RequestCallbacks flow, and
 * populateForm fills the form back from a saved verification.
 */
package app.kyc.flow;

import android.text.TextUtils;

import app.auth.ApiErrorResponse;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import java.util.Map;

public class GenderPresenter implements FormPresenter {

    public GenderView view;
    public RequestCallbacks flow;

    public GenderPresenter(GenderView view, RequestCallbacks flow) {
        this.view = view;
        this.flow = flow;
    }

    @Override
    public void submit(Map<String, String> data, KycVerification v) {
        // Checks return on the first failure, so only one error reaches the view at a time.
        if (TextUtils.isEmpty(data.get("gender"))) {
            view.showError("Gender field is required");
            return;
        }
        // An empty national ID is accepted unless no_national_id_number equals "n".
        if (TextUtils.isEmpty(data.get("national_id_number"))) {
            if (data.get("no_national_id_number").equals("n")) {
                view.showError("Please enter your SSS, TIN or GSIS number");
                return;
            }
        }

        // Uses the same field mapping as PersonalInfoPresenter, the fields IdVerificationMapper.toDto
        // sends.
        v.birthCountry = data.get("birth_country");
        v.gender = data.get("gender");
        v.nationalIdNumber = data.get("national_id_number");

        // Loading is switched on at start and off in both outcomes; a null error shows a fixed
        // connection message.
        flow.submit(v, new RequestCallbacks.ErrorListener() {
            @Override
            public void onStart() {
                view.setLoading(true);
            }

            @Override
            public void onSuccess(KycVerification verification) {
                view.setLoading(false);
                view.showProfile(verification);
            }

            @Override
            public void onError(ApiErrorResponse error) {
                view.setLoading(false);
                view.showError(error != null ? error.getFirstMessage() : "Connection Error");
            }
        });
    }

    public void populateForm(KycVerification v) {
        // Only "male" or "female" select a button, and any other stored value leaves both unset.
        // Birth country is pushed even when empty, unlike the national ID.
        if (!TextUtils.isEmpty(v.gender)) {
            String gender = v.gender;
            if (gender.equals("male")) {
                view.setMale(true);
            } else if (gender.equals("female")) {
                view.setFemale(true);
            }
        }
        view.setBirthCountry(v.birthCountry);
        if (!TextUtils.isEmpty(v.nationalIdNumber)) {
            view.setNationalIdNumber(v.nationalIdNumber);
        }
    }


}
