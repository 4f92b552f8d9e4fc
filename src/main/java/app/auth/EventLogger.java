package app.auth;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Notes a non-fatal event (e.g. a failed load) in the log and in the crash report's breadcrumbs,
 * as "category|action|label".
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void log(String category, String action, String label) {
        String message = category + "|" + action + "|" + label;
        Log.w(TAG, message);
        FirebaseCrashlytics.getInstance().log(message);
    }
}
