// Stand-in for the Zendesk Support SDK's zendesk.core.JwtIdentity (not served by Maven Central):
// a user identity given by a JWT that the app's backend signs.
package zendesk.core;

public class JwtIdentity {
    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }

    public String getJwtUserIdentifier() {
        return jwtUserIdentifier;
    }
}
