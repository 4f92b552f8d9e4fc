package app.helpcenter.zendesk;

/**
 * Holds two callback types: one reports a has-updates flag, and the other is an empty load marker.
 */
public interface HelpCenterCallbacks {

    interface ResultCallback {
        void onResult(Boolean hasUpdates);
    }

    interface LoadCallback {
    }
}
