package app.ui.handlers;

import app.helpcenter.zendesk.HelpCenterCallbacks;

/**
 * The sidebar's help center entry: host is the sidebar whose support badge shows whether support
 * requests have unseen replies.
 */
public class HelpCenterEntry {
    public final SidebarPresenter host;

    public HelpCenterEntry(SidebarPresenter host) {
        this.host = host;
    }

    /**
     * Receives the result of HelpCenterUpdates.loadUpdates: whether any request has a reply the user
     * has not seen. getOwner().host.activity is told when the load fails.
     */
    public abstract static class UpdatesCallback implements HelpCenterCallbacks.LoadCallback {
        public final HelpCenterEntry owner;

        public UpdatesCallback(HelpCenterEntry owner) {
            this.owner = owner;
        }

        public HelpCenterEntry getOwner() {
            return owner;
        }

        public abstract void onUpdatesLoaded(Boolean hasUpdates);
    }
}
