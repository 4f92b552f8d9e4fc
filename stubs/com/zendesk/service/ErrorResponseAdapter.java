// Stand-in for the Zendesk SDK's com.zendesk.service.ErrorResponseAdapter (not served by Maven Central):
// an ErrorResponse holding just a reason. The providers of this stand-in SDK answer with it on the
// main thread, as the SDK delivers its callbacks there.
package com.zendesk.service;

import android.os.Handler;
import android.os.Looper;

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

    /** Calls callback.onError on the main thread with the reason that Zendesk's help desk can't be reached. */
    public static void postUnavailable(final ZendeskCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new ErrorResponseAdapter("Zendesk help desk is not available"));
            }
        });
    }
}
