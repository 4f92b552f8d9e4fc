// Stand-in for the Zendesk Support SDK's zendesk.support.Support (not served by Maven Central). Its
// providers can't reach a Zendesk help desk: every request answers through the callback with an error.
package zendesk.support;

import java.util.Locale;

public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    private Locale helpCenterLocaleOverride;

    public ProviderStore provider() {
        return providerStore;
    }

    public void setHelpCenterLocaleOverride(Locale locale) {
        this.helpCenterLocaleOverride = locale;
    }
}
