package app.kyc.userinfo;

/**
 * Address view contract adding an address error and submit enabling.
 */
public interface NationalityView extends BaseView {

    void showAddressError(String errorMessage);

    void setSubmitEnabled(boolean isEnabled);
}
