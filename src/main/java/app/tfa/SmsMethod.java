/*
 * SMS code method: shows the SMS prompt and offers a switch to email only when the user has a
 * stored email; otherwise it hides the switch. It reports itself as "sms".
 */
package app.tfa;

import asia.coins.mobile.R;

public class SmsMethod implements TfaMethod {

    public TfaHost host;

    public boolean hasEmail;

    public SmsMethod(TfaHost host, boolean hasEmail) {
        this.host = host;
        this.hasEmail = hasEmail;
    }

    @Override
    public void activate() {
        host.getTfaView().showSmsPrompt();
        if (!hasEmail) {
            host.getTfaView().setChangeTypeVisible(false);
        } else {
            host.getTfaView().setChangeTypeVisible(true);
            host.getTfaView().setChangeTypeText(R.string.send_code_via_email);
        }
    }

    @Override
    public String getTypeName() {
        return "sms";
    }
}
