package app.base.stateful;

import app.base.task.ResultCallback;

/**
 * TfaRequest.emitError routes to the TFA view model only for callbacks implementing this.
 */
public interface TfaCallback<T> extends ResultCallback<T> {

    // marker interface for taking advantage of tfa request callbacks

}
