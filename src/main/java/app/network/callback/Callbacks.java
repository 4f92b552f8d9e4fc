/*
 * Contract for fetching, saving and completing a user's basic profile, with callbacks for start,
 * success and error.
 */
package app.network.callback;

import app.auth.ApiErrorResponse;
import app.verification.Profile;

public interface Callbacks {
    void getBasicUserInfo(Listener callback);

    void saveBasicUserInfo(Profile basicUserInfo, Listener callback);

    void completeBasicUserInfo(Marker callback);

    void release();

     interface Marker {

     }

    interface Listener {
        void onStart();

        void onSuccess(Profile response);

        void onError(ApiErrorResponse error);
    }
}
