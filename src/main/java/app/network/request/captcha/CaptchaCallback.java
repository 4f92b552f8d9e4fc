package app.network.request.captcha;

import app.base.task.ResultCallback;

/**
 * CaptchaRequest.emitError attempts captcha recovery only for callbacks implementing this.
 */
public interface CaptchaCallback<T> extends ResultCallback<T> {

    // marker interface for taking advantage of captcha request callbacks

}
