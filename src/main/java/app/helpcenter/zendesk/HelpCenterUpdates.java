/*
 * Fetches the user's support requests through the Zendesk SDK and records comment counts for
 * requests whose last comment came from someone other than the requester. It then compares those
 * counts with seen counts stored per user on the device to decide whether unread replies exist.
 * loadUpdates fills requestUpdates and hasUpdates and reports to the load callback. markSeen
 * stores a seen count, recomputes hasUpdates from the cached requestUpdates and notifies
 * updateListener. Until a load succeeds, requestUpdates is null, so markSeen leaves hasUpdates
 * false.
 */
package app.helpcenter.zendesk;

import android.content.Context;

import com.braletix.coinsapp.views.MainActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import app.mobile.core.account.AppSession;
import app.auth.DevicePrefs;
import app.auth.EventLogger;
import app.support.api.ZendeskApi;
import app.support.ticket.ZendeskTokenLoader;
import app.ui.handlers.HelpCenterEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zendesk.support.Comment;
import zendesk.support.Request;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

public class HelpCenterUpdates implements HelpCenterCallbacks {
    /**
     * Optional listener; notifyListener does nothing while it is null.
     */
    public HelpCenterCallbacks.ResultCallback updateListener;

    public org.joda.time.DateTime fallbackListener;

    public final ZendeskTokenLoader zendeskClient;

    public final Context context;

    /**
     * Result of the last successful load, which markSeen reads again. It is null until a load
     * succeeds.
     */
    public RequestUpdates requestUpdates;

    public Boolean hasUpdates;

    public HelpCenterUpdates(Context context, ZendeskApi zendeskApi) {
        this.context = context;
        this.zendeskClient = new ZendeskTokenLoader(zendeskApi);
        this.hasUpdates = false;
        this.requestUpdates = null;
    }

    public final void loadUpdates(final HelpCenterCallbacks.LoadCallback callback) {
        final ZendeskCallback requestCallback = new ZendeskCallback() {

            @Override
            public void onSuccess(Object data) {
                // The SDK callback is untyped, so the data is cast to a request list. The load
                // callback must be a HelpCenterEntry.UpdatesCallback, or the cast throws
                // ClassCastException.
                List<Request> result = (List<Request>) data;
                requestUpdates = collectUpdates(result);
                hasUpdates = hasNewUpdates(requestUpdates);
                ((HelpCenterEntry.UpdatesCallback) callback).onUpdatesLoaded(hasUpdates);
            }

            @Override
            public void onError(ErrorResponse error) {
                EventLogger.log("parse_exception", "parse_exception", "Unable to load Zendesk");
                // On failure the error is logged and, if the owner's host activity is a
                // MainActivity, that activity is told the load failed. The load callback itself
                // receives no result on this path.
                Object activity = ((HelpCenterEntry.UpdatesCallback) callback).getOwner().host.activity;
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).onZendeskLoadFailed();
                }
            }
        };


        // Without a Support provider no request is made, and the same failure handling as onError
        // runs instead.
        if (Support.INSTANCE.provider() != null) {
            // Only new, open, pending and solved requests are fetched, so closed requests never
            // contribute updates.
            Support.INSTANCE.provider().requestProvider().getRequests("new,open,pending,solved", requestCallback);
        }
        else {
            EventLogger.log("parse_exception", "parse_exception", "Unable to load Zendesk");
            Object activity = ((HelpCenterEntry.UpdatesCallback) callback).getOwner().host.activity;
            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).onZendeskLoadFailed();
            }
        }
    }

    public RequestUpdates collectUpdates(List<Request> requests) {
        HashMap<String,Integer> result = new HashMap<>();

        for (Request request: requests) {
            Comment lastComment = request.getLastComment();

            if (lastComment != null) {
                Long commentAuthorId = lastComment.getAuthorId();
                Long requestAuthorId = request.getRequesterId();

                // Skips requests whose last comment was written by the requester or that lack
                // either id. For example, with requester 7, a last comment by 7 is skipped, while
                // one by 12 records the request id with its comment count.
                if (commentAuthorId == null || requestAuthorId == null || requestAuthorId.compareTo(commentAuthorId) == 0) {
                    continue;
                }

                result.put(request.getId(), request.getCommentCount());
            }
        }

        return new RequestUpdates(result);
    }

    public final Boolean hasNewUpdates(RequestUpdates updates) {
        if (updates == null) {
            return false;
        }

        // An update set whose total is zero or less is treated as having nothing new, without
        // reading stored counts.
        if (updates.totalUpdates() <= 0) {
            return false;
        }

        Map<String, Integer> updatesSeen = DevicePrefs.getSupportNotifications(context, AppSession.getInstance().userId);

        for (Map.Entry<String, Integer> entry : updates.getRequestUpdates().entrySet()) {
            String requestId = entry.getKey();
            Integer updatesCount = entry.getValue();
            // Returns true at the first request that was never marked seen or whose stored count
            // is below its current comment count. For example, seen 3 against current 5 gives
            // true, while seen 5 against current 5 lets the loop continue.
            Integer updateSeen = updatesSeen.get(requestId);

            if (updateSeen == null) {
                return true;
            }

            if (updateSeen < updatesCount) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the same seen-count comparison as hasNewUpdates, limited to one request. A request
     * id absent from the update map gives false.
     */
    public boolean hasUpdateFor(RequestUpdates updates, String requestId) {
        if (updates == null) {
            return false;
        }

        if (updates.totalUpdates() <= 0) {
            return false;
        }

        Map<String, Integer> updatesSeen = DevicePrefs.getSupportNotifications(context, AppSession.getInstance().userId);

        Map<String, Integer> requestUpdates = updates.getRequestUpdates();

        if (requestUpdates.containsKey(requestId)) {
            Integer updatesCount = requestUpdates.get(requestId);
            Integer updateSeen = updatesSeen.get(requestId);

            if (updateSeen == null) {
                return true;
            }

            if (updateSeen < updatesCount) {
                return true;
            }
        }

        return false;
    }

    public Boolean markSeen(String requestId, Integer updates) {
        Map<String, Integer> updatesSeen = DevicePrefs.getSupportNotifications(context, AppSession.getInstance().userId);

        // Overwrites any earlier seen count for this request. The whole map is then saved back
        // under the current user id.
        updatesSeen.put(requestId, updates);

        DevicePrefs.saveSupportNotifications(context, AppSession.getInstance().userId, updatesSeen);

        // Recomputing from the cached load result lets the badge clear once every counted request
        // has been marked seen at its current count.
        hasUpdates = hasNewUpdates(requestUpdates);
        notifyListener();

        return hasUpdates;
    }

    public final void notifyListener() {
        if (updateListener != null) {
            updateListener.onResult(hasUpdates);
        }
    }
}
