/*
 * Birthdate presenter contract; adds nothing to the empty Presenter interface.
 */
package app.kyc.userinfo;

public interface BirthdatePresenterContract extends Presenter {


}
