// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.network.impl.ProviderStore (not served by Maven Central).
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;

public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();
    private final HelpCenterProvider helpCenterProvider = new HelpCenterProvider();
    private final UploadProvider uploadProvider = new UploadProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }

    public HelpCenterProvider helpCenterProvider() {
        return helpCenterProvider;
    }

    public UploadProvider uploadProvider() {
        return uploadProvider;
    }
}
