/*
 * View contract for the contact form: setters for country and its options, email, mobile, the
 * mobile-only flag and the submit button state.
 */
package app.kyc.flow;

import app.account.SelectItem;

import java.util.List;

public interface ContactView extends FormView {
    void onLoadFinished();

    void setCountry(String country);

    void setCountryOptions(List<SelectItem> options);

    void setEmail(String email);

    void setMobile(String mobile);

    void setMobileOnly(boolean mobileOnly);

    void setSubmitEnabled(boolean flag);
}
