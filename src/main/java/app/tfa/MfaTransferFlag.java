package app.tfa;

import f.l.b.c_2;
import f.l.b.t.m_2;

public class MfaTransferFlag {
    /**
     * Looks the config up again on every call instead of keeping it.
     */
    public boolean isMfaTransferEnabled() {
        c_2 provider = c_2.f();
        provider.a();
        return provider.d.a(m_2.class).a().a("use_mfa_transfer");
    }
}
