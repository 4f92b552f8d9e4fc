package app.tracking.events;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * Holds the app's Facebook app-events logger (one per application), through which sign-up and
 * registration events are logged with logEvent(name, params).
 */
public class AnalyticsClient {

    private static AnalyticsClient instance;

    public final AppEventsLogger analytics;

    private AnalyticsClient(AppEventsLogger analytics) {
        this.analytics = analytics;
    }

    public static synchronized AnalyticsClient getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsClient(AppEventsLogger.newLogger(context.getApplicationContext()));
        }
        return instance;
    }
}
