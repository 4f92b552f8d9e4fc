package app.kyc.userinfo;

/**
 * Nationality step view, which adds the Philippines choice and the country picker.
 */
public interface NationalityView extends BaseView {

    void setCountry(String nameCode);

    void setPhilippinesSelected(boolean isPhilippines);
}
