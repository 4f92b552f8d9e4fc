package app.services.report.core;

import app.services.report.core.state.store.SessionStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The error-report session of the app: who is signed in (handed to Crashlytics, so reports name the
 * user) and the session's metadata (e.g. "user_logout_timestamp").
 */
public class AppServices {
    private static AppServices instance;

    public final SessionStore sessionStore = new SessionStore();
    /** The e-mail or phone of the user who entered the PIN. */
    public String userIdentifier;
    /** The username that signed in last. */
    public String currentUser;

    public static synchronized AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        sessionStore.metadata.setValue("user_identifier", identifier);
        FirebaseCrashlytics.getInstance().setUserId(identifier);
    }

    public void setCurrentUser(String username) {
        currentUser = username;
        sessionStore.metadata.setValue("user", username);
        FirebaseCrashlytics.getInstance().setUserId(username);
    }
}
