// Stand-in for the Zendesk Support SDK's zendesk.support.ProviderStore (not served by Maven Central).
package zendesk.support;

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
