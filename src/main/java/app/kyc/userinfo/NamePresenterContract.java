/*
 * Name presenter contract; adds nothing to the empty Presenter interface.
 */
package app.kyc.userinfo;

public interface NamePresenterContract extends Presenter {


}
