// Stand-in for the Zendesk SDK's com.zendesk.service.ErrorResponseAdapter (not served by Maven Central):
// an ErrorResponse holding just a reason. The providers of this stand-in SDK answer with it, on the main
// thread, when the help desk refuses a call or can't be reached.
package com.zendesk.service;

public class ErrorResponseAdapter implements ErrorResponse {
    private final String reason;

    public ErrorResponseAdapter(String reason) {
        this.reason = reason;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public String getResponseBody() {
        return "";
    }
}
