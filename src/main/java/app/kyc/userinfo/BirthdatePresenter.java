/*
 * Turns picker values into the Profile's birth date, formats it for display, and saves the Profile
 * through the interactor once a date exists.
 */
package app.kyc.userinfo;

import app.network.callback.Callbacks;
import app.verification.Profile;

import com.braletix.coinsapp.kyc.idverif.IdentityVerificationPresenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdatePresenter implements BirthdatePresenterContract {

    public BirthdateView view;

    public StringResolver resources;

    public Callbacks interactor;

    public BirthdatePresenter(BirthdateView view, StringResolver resources, Callbacks interactor) {
        this.view = view;
        this.resources = resources;
        this.interactor = interactor;
    }

    /**
     * A null date gives an empty string; each call makes a new formatter that uses the default
     * locale.
     */
    public final String formatDate(Date date, String pattern) {
        return date != null ? new SimpleDateFormat(pattern).format(date) : "";
    }

    public void setDate(int years, int month, int day, Profile basicInfo) {
        Calendar pickerData = Calendar.getInstance();
        // The month is zero-based and the time of day stays that of now; for example, (1990, 0, 5)
        // displays as Jan 5, 1990.
        pickerData.set(years, month, day);

        Date innerBirthDate = pickerData.getTime();
        basicInfo.birthDateValue = innerBirthDate;

        view.setBirthdate(formatDate(innerBirthDate, "MMM d, yyyy"));
    }

    public void submit(Profile basicInfo) {
        // Stops before any save; the birthdate string is written only from birthDateValue below.
        if (basicInfo.birthDateValue == null) {
            view.onError("Please tap the field to choose your birthdate");
            return;
        }

        basicInfo.birthdate = IdentityVerificationPresenter.formatDate(basicInfo.birthDateValue, "yyyy-MM-dd");

        ((BasicUserInfoPresenter) interactor).saveBasicUserInfo(basicInfo, new BirthdateCallback(this));
    }
}
