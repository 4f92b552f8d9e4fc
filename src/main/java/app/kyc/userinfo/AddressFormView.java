/*
 * Lists the callbacks a presenter uses to drive the address form screen. They toggle the
 * permanent-address section and the same-address checkbox, fill current and permanent address
 * values, show per-field errors and messages, and move on to the next step.
 */
package app.kyc.userinfo;

public interface AddressFormView extends BaseView {

    void setSameAddressVisible(boolean visible);

    void setPermanentSectionVisible(boolean visible);

    void showMessage(String msg);

    /**
     * AddressFragment passes the three strings unchanged to the current picker's setAddress, in
     * the same order.
     */
    void fillCurrentAddress(String first, String second, String third);

    void fillPermanentAddress(String first, String second, String third);

    void navigateToStep();

    void showErrorMessage(String msg);

    void setSameAddressChecked(boolean sameAsResidence);

    void setCurrentZipCodeError(String error);

    void setPermanentStreetError(String error);

    void setCurrentZipCode(String value);

    void setPermanentZipCodeError(String error);

    void setCurrentStreetError(String error);

    void setPermanentZipCode(String value);

    void setCurrentStreet(String value);

    void setPermanentProvinceError(String error);

    void setPermanentStreet(String value);

    void setCurrentProvinceError(String error);
}
