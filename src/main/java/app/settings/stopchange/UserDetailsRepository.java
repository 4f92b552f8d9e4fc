/*
 * Declares only the callback that user-detail loads report through, loading first.
 */
package app.settings.stopchange;

public interface UserDetailsRepository {

    interface UserDetailsCallback {
        void onLoading();
        void onSuccess();
        void onError();
    }
}
