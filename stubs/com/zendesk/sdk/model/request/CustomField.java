// Stand-in for the Zendesk SDK 1.x's com.zendesk.sdk.model.request.CustomField (not served by Maven Central).
package com.zendesk.sdk.model.request;

public class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }
}
