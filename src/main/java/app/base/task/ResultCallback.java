/*
 * Receives one request outcome: either the success value or an error.
 */
package app.base.task;

public interface ResultCallback<T> {

    void onSuccess(Result.SuccessResult<T> result);

    void onError(Result.ErrorResult result);

}
