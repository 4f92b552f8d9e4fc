/*
 * Declares no members of its own; it only extends Presenter.
 */
package app.kyc.userinfo;

public interface SignupContract extends Presenter{
}
