/*
 * Nationality presenter contract; adds nothing to the empty Presenter interface.
 */
package app.kyc.userinfo;

public interface NationalityPresenterContract extends Presenter {

}
