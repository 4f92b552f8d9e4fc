package app.network.callback;

import app.auth.ApiErrorResponse;
import app.verification.Profile;

/**
 * Groups callback interfaces for requests whose success result is a Profile.
 */
public interface Callbacks {
     interface Marker {

     }

    interface Listener {
        void onComplete();

        void onSuccess(Profile response);

        void onError(ApiErrorResponse error);
    }
}
