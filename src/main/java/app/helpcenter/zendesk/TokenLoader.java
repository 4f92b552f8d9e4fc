/*
 * Handles a token result. On success it wraps the string in a JWT identity, sets it on the Zendesk
 * instance, and only then calls loadUpdates, so the requests are fetched under that identity. On
 * error it reports the message and a throwable, and updates are not loaded.
 */
package app.helpcenter.zendesk;

import wallet.util.WalletUtils;

import app.base.task.Result;
import app.base.task.ResultCallback;

import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;

public class TokenLoader implements ResultCallback<String> {
    public final HelpCenterCallbacks.LoadCallback loadCallback;
    public final HelpCenterUpdates updates;

    public TokenLoader(HelpCenterUpdates updates, HelpCenterCallbacks.LoadCallback loadCallback) {
        this.updates = updates;
        this.loadCallback = loadCallback;
    }

    @Override
    public void onSuccess(Result.SuccessResult<String> value) {
        JwtIdentity identity = new JwtIdentity(value.value);
        Zendesk.INSTANCE.setIdentity(identity);
        updates.loadUpdates(loadCallback);
    }

    @Override
    public void onError(Result.ErrorResult value) {
        WalletUtils.reportMessage("HelpCenter: LoadZendeskToken");
        WalletUtils.reportThrowable(new Throwable(value.getMessage()));
    }
}
