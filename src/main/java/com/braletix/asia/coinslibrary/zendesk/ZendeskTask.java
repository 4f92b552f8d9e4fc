package com.braletix.asia.coinslibrary.zendesk;

import com.braletix.asia.coinslibrary.utils.ApiError;

import java.util.List;

/**
 * Help desk loads (such as IssueTypesLoader) answer through its Callback on the main thread.
 */
public interface ZendeskTask {

    /** onStart when the load begins, then either onSuccess with the issue options or onError. */
    interface Callback {
        void onStart();

        void onSuccess(List<CustomFieldOption> options);

        void onError(ApiError error);
    }
}
