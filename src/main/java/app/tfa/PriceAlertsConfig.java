package app.tfa;

import f.l.b.c_2;
import f.l.b.t.g_2;
import f.l.b.t.m_2;

/**
 * Reads the price-alerts flag from the config object obtained once in the constructor.
 */
public class PriceAlertsConfig {

    public g_2 remoteConfig;

    public PriceAlertsConfig() {
        c_2 provider = c_2.f();
        provider.a();
        remoteConfig = provider.d.a(m_2.class).a();
    }

    public boolean isPriceAlertsEnabled() {
        return remoteConfig.a("enable_price_alerts");
    }
}
