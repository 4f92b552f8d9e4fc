// Stand-in for the Zendesk Support SDK's zendesk.core.Zendesk (not served by Maven Central): holds the
// identity that Support's providers would act as.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private JwtIdentity identity;

    public void setIdentity(JwtIdentity identity) {
        this.identity = identity;
    }

    public JwtIdentity getIdentity() {
        return identity;
    }
}
