/*
 * Empty base interface extended by the step presenter contracts.
 */
package app.kyc.userinfo;

public interface Presenter {
}
