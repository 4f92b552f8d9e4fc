/*
 * Declares only the callback that privacy updates report through, loading first.
 */
package app.settings.privacy;

public interface PrivacyRepository {

    interface PrivacyCallback {
        void onLoading();
        void onSuccess();
        void onError();
    }
}
