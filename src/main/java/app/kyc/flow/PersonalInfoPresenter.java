/*
 * Validates the personal details step, writes names, gender, birth data, nationality and national
 * ID onto the verification, and submits it through the RequestCallbacks flow. The birth date
 * travels separately: onDateSet stores the picked Date on the verification and shows it, and
 * submit formats that stored Date. populateForm fills the view back from a saved verification and
 * skips empty values.
 */
package app.kyc.flow;

import android.text.TextUtils;

import app.auth.ApiErrorResponse;
import app.kyc.userinfo.StringResolver;
import app.network.callback.RequestCallbacks;
import app.verification.KycVerification;

import asia.coins.mobile.R;

import com.braletix.coinsapp.kyc.idverif.IdentityVerificationPresenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class PersonalInfoPresenter implements FormPresenter {

    public final PersonalInfoView view;
    public final RequestCallbacks flow;
    public final StringResolver strings;

    public PersonalInfoPresenter(PersonalInfoView view, StringResolver strings, RequestCallbacks flow) {
        this.view = view;
        this.flow = flow;
        this.strings = strings;
    }

    @Override
    public void submit(Map<String, String> data, KycVerification v) {
        // Checks run in form order and return on the first failure, so one missing field is
        // reported per attempt, unlike the address step, which reports them all.
        if (TextUtils.isEmpty(data.get("first_name"))) {
            view.showError(strings.getString(R.string.kyc_required_first_name));
            return;
        }
        if (TextUtils.isEmpty(data.get("last_name"))) {
            view.showError(strings.getString(R.string.kyc_required_last_name));
            return;
        }
        if (TextUtils.isEmpty(data.get("gender"))) {
            view.showError(strings.getString(R.string.kyc_required_gender));
            return;
        }
        if (TextUtils.isEmpty(data.get("birth_date"))) {
            view.showError(strings.getString(R.string.kyc_required_birth_date));
            return;
        }
        if (TextUtils.isEmpty(data.get("birth_country"))) {
            view.showError(strings.getString(R.string.kyc_required_birth_country));
            return;
        }
        if (TextUtils.isEmpty(data.get("nationality"))) {
            view.showError(strings.getString(R.string.kyc_required_nationality));
            return;
        }
        // An empty national ID is rejected only when no_national_id_number equals "n".
        if (TextUtils.isEmpty(data.get("national_id_number"))) {
            if (data.get("no_national_id_number").equals("n")) {
                view.showError(strings.getString(R.string.kyc_required_national_id));
                return;
            }
        }

        // Each form key lands in the field of the same name, which IdVerificationMapper.toDto
        // sends and populateForm reads back.
        v.firstName = data.get("first_name");
        v.lastName = data.get("last_name");
        v.middleName = data.get("middle_name");
        v.gender = data.get("gender");
        // birthDate comes from v.birthdate, which is passed with the yyyy-MM-dd pattern to
        // IdentityVerificationPresenter.formatDate, and not from data. The birth_date key is only
        // checked for presence above.
        v.birthDate = IdentityVerificationPresenter.formatDate(v.birthdate, "yyyy-MM-dd");
        v.birthCountry = data.get("birth_country");
        v.nationality = data.get("nationality");
        v.nationalIdNumber = data.get("national_id_number");

        // Any nationality other than PH forces the document type to passport; for PH the existing
        // type is kept. Nationality cannot be empty here because it was validated above.
        if (!v.nationality.equals("PH")) {
            v.documentType = "passport";
        }

        // Loading is on from the start and off in both outcomes; a null error shows the connection
        // error string.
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
                view.showError(error != null ? error.getFirstMessage() : strings.getString(R.string.connection_error));
            }
        });
    }

    /**
     * Calendar months are zero-based, so onDateSet(1990, 0, 15) stores 15 January 1990, keeping
     * the current time of day, and shows "Jan 15, 1990" in the default locale.
     */
    public void onDateSet(int year, int month, int day, KycVerification v) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        v.birthdate = calendar.getTime();
        view.setDateOfBirth(formatDate(v.birthdate, "MMM d, yyyy"));
    }

    /**
     * Returns an empty string for a null date. Each call builds a new SimpleDateFormat in the
     * default locale.
     */
    public final String formatDate(Date date, String format) {
        if (date != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            return df.format(date);
        } else {
            return "";
        }
    }

    /**
     * Only non-empty values reach the view, so a field keeps its contents when the verification
     * lacks that value. Gender values other than male or female select nothing.
     */
    public void populateForm(KycVerification v) {
        if (!TextUtils.isEmpty(v.firstName)) {
            view.setFirstName(v.firstName);
        }
        if (!TextUtils.isEmpty(v.middleName)) {
            view.setMiddleName(v.middleName);
        }
        if (!TextUtils.isEmpty(v.lastName)) {
            view.setLastName(v.lastName);
        }
        if (!TextUtils.isEmpty(v.gender)) {
            String gender = v.gender;
            if (gender.equals("male")) {
                view.setMale(true);
            } else if (gender.equals("female")) {
                view.setFemale(true);
            }
        }
        if (v.birthdate != null) {
            view.setDateOfBirth(formatDate(v.birthdate, "MMM d, yyyy"));
        }
        if (!TextUtils.isEmpty(v.birthCountry)) {
            view.setBirthCountry(v.birthCountry);
        }
        if (!TextUtils.isEmpty(v.nationality)) {
            view.setNationality(v.nationality);
        }
        if (!TextUtils.isEmpty(v.nationalIdNumber)) {
            view.setNationalIdNumber(v.nationalIdNumber);
        }
    }
}
