package app.kyc.userinfo;

/**
 * Address view contract adding an address error and submit enabling.
 */
public interface NationalityView extends BaseView {

    void setCountry(String nameCode);

    void setPhilippinesSelected(boolean isPhilippines);
}
