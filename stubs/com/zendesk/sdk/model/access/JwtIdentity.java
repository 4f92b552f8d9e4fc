// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.access.JwtIdentity (not served by Maven
// Central): a user identity given by a JWT that the app's backend signs.
package com.zendesk.sdk.model.access;

public class JwtIdentity {
    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }
}
