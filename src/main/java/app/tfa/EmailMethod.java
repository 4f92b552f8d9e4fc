/*
 * Email code method: shows the email prompt and offers a switch to SMS only when the user has a
 * phone number; otherwise it hides the switch. It reports itself as "email".
 */
package app.tfa;

import asia.coins.mobile.R;

public class EmailMethod implements TfaMethod {

    public TfaHost host;

    public boolean hasPhone;

    public EmailMethod(TfaHost host, boolean hasPhone) {
        this.host = host;
        this.hasPhone = hasPhone;
    }

    @Override
    public void activate() {
        host.getTfaView().showEmailPrompt();
        if (!hasPhone) {
            host.getTfaView().setChangeTypeVisible(false);
        } else {
            host.getTfaView().setChangeTypeVisible(true);
            host.getTfaView().setChangeTypeText(R.string.send_code_via_sms);
        }
    }

    @Override
    public String getTypeName() {
        return "email";
    }
}
