/*
 * Lists the view callbacks for a status screen: title, subtitle and body text, plus visibility
 * toggles for the submit, info, success, error and retry elements.
 */
package app.kyc.userinfo;

public interface AddressStatusView extends BaseView {

    void showTitle(String message);

    void showSubtitle(String message);

    void setSubmitVisible(boolean visible);

    void setInfoVisible(boolean visible);

    void setSuccessVisible(boolean visible);

    void setErrorVisible(boolean visible);

    void setRetryVisible(boolean visible);

    void showBody(String message);
}
