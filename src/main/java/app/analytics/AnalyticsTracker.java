package app.analytics;

import android.content.Context;

import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;

/**
 * The app's analytics entry point: hands events, screens and the user's identity on to the
 * Segment SDK's Analytics instance of the application.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private final Analytics analytics;

    /** Gives the anonymous id that Segment keeps for this installation. */
    public final IdProvider idProvider;

    private AnalyticsTracker(Analytics analytics) {
        this.analytics = analytics;
        this.idProvider = new IdProvider(analytics);
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(Analytics.with(context.getApplicationContext()));
        }
        return instance;
    }

    public static AnalyticsTracker with(Context context) {
        return getInstance(context);
    }

    public static AnalyticsTracker from(Context context) {
        return getInstance(context);
    }

    public void track(String event, AnalyticsParams params, AnalyticsCallback callback) {
        analytics.track(event, properties(params), options(callback));
    }

    public void logEvent(String event, AnalyticsParams params, AnalyticsCallback callback) {
        track(event, params, callback);
    }

    public void trackEvent(String event, AnalyticsParams params, AnalyticsCallback callback) {
        track(event, params, callback);
    }

    public void screen(String category, String name, AnalyticsParams params, AnalyticsCallback callback) {
        analytics.screen(category, name, properties(params), options(callback));
    }

    public void trackScreen(String category, String name, AnalyticsParams params, AnalyticsCallback callback) {
        screen(category, name, params, callback);
    }

    public void logScreen(String category, String name, AnalyticsParams params, AnalyticsCallback callback) {
        screen(category, name, params, callback);
    }

    public void identify(String userId, UserTraits traits, AnalyticsCallback callback) {
        analytics.identify(userId, traits == null ? null : traits.toTraits(), options(callback));
    }

    private static Properties properties(AnalyticsParams params) {
        return params == null ? null : params.toProperties();
    }

    private static Options options(AnalyticsCallback callback) {
        return callback == null ? null : callback.options;
    }

    /** Reads the ids Segment keeps in its context. */
    public static class IdProvider {
        private final Analytics analytics;

        IdProvider(Analytics analytics) {
            this.analytics = analytics;
        }

        public Ids get() {
            return new Ids(analytics.getAnalyticsContext().traits().anonymousId());
        }
    }

    public static class Ids {
        private final String anonymousId;

        Ids(String anonymousId) {
            this.anonymousId = anonymousId;
        }

        public String getAnonymousId() {
            return anonymousId;
        }
    }
}
