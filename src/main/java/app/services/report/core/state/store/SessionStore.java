package app.services.report.core.state.store;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of the current error-report session. metadata holds key/value notes that go with every
 * report (they are also set as Crashlytics custom keys).
 */
public class SessionStore {
    public final Metadata metadata = new Metadata();

    public static class Metadata {
        public final Map<String, String> values = new LinkedHashMap<String, String>();

        public synchronized void setValue(String key, String value) {
            values.put(key, value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, value == null ? "" : value);
        }

        public synchronized String getValue(String key) {
            return values.get(key);
        }
    }
}
