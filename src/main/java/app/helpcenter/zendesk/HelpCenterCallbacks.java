package app.helpcenter.zendesk;

public interface HelpCenterCallbacks {

    interface ResultCallback {
        void onResult(Boolean p);
    }

    /**
     * Has no methods; loadUpdates casts it to HelpCenterEntry.UpdatesCallback, so callers must
     * pass that type.
     */
    interface LoadCallback {
    }
}
