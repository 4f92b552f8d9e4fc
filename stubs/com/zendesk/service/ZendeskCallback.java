// Stand-in for the Zendesk SDK's com.zendesk.service.ZendeskCallback (zendesk-java-client / Support SDK,
// not served by Maven Central): the callback that every Zendesk provider call answers through.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
