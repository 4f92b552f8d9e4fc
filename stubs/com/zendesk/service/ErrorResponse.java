// Stand-in for the Zendesk SDK's com.zendesk.service.ErrorResponse (not served by Maven Central):
// what a failed provider call hands to ZendeskCallback.onError.
package com.zendesk.service;

public interface ErrorResponse {

    String getReason();

    String getResponseBody();
}
