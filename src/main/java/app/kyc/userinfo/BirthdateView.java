/*
 * Birthdate step view; adds only a setter for the displayed date text.
 */
package app.kyc.userinfo;

public interface BirthdateView extends BaseView {

    void setBirthdate(String date);

}
