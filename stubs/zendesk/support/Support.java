// Stand-in for the Zendesk Support SDK's zendesk.support.Support (not served by Maven Central): its
// providers work against the help desk of the stand-in server (see zendesk.core.HelpDeskConnection).
package zendesk.support;

import java.util.Locale;

public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    Locale helpCenterLocaleOverride;

    public ProviderStore provider() {
        return providerStore;
    }

    public void setHelpCenterLocaleOverride(Locale locale) {
        this.helpCenterLocaleOverride = locale;
    }
}
