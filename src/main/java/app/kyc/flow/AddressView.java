/*
 * Display contract for the address step, with setters for present and permanent values and the
 * per-field error slots that AddressPresenter drives.
 */
package app.kyc.flow;

public interface AddressView extends FormView {

    void setPresentPostalCode(String präsentPostalCode);
    /**
     * AddressPresenter passes the country first, then the state as village and the city as
     * district.
     */
    void setPresentLocation(String country, String village, String district);
    void setPresentSameAsPermanent(boolean isPresentSameAsPermanent);
    /**
     * AddressPresenter sets this true only when country, state and city are all non-empty.
     */
    void setAddressComplete(boolean addressComplete);
    void setPermanentAddressEnabled(boolean isPermanentAddressEnabled);
    void setPresentStreet(String street);
    void setPermanentPostalCode(String street);
    void setPermanentLocation(String country, String village, String district);
    void setPermanentStreet(String street);
    void showPermanentStateError(String message);
    void showPermanentZipError(String message);
    void showPermanentCityError(String message);
    void showPermanentStreetError(String message);
    void showPresentStateError(String message);
    void showPresentZipError(String message);
    void showPresentCityError(String message);
    void showPresentStreetError(String message);

}
