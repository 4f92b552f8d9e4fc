// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.network.impl.ZendeskConfig (not served by Maven
// Central). Its providers can't reach a Zendesk help desk: every request answers with an error.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.JwtIdentity;

public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    private JwtIdentity identity;

    public ProviderStore provider() {
        return providerStore;
    }

    public void setIdentity(JwtIdentity identity) {
        this.identity = identity;
    }
}
