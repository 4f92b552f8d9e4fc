/*
 * Authenticator-app code method: shows the code prompt without resend, hides the type switch and
 * reports itself as "app_auth".
 */
package app.tfa;

public class AppAuthMethod implements TfaMethod {

    public TfaHost host;

    public AppAuthMethod(TfaHost host) {
        this.host = host;
    }

    @Override
    public void activate() {
        host.getTfaView().showOtpPrompt();
        host.getTfaView().setChangeTypeVisible(false);
    }

    @Override
    public String getTypeName() {
        return "app_auth";
    }
}
