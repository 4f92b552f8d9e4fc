package app.analytics;

import com.segment.analytics.Properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of one analytics event; callers fill values and hand it to AnalyticsTracker.
 */
public class AnalyticsParams {

    public final Map<String, Object> values = new LinkedHashMap<>();

    /** The values as the Segment SDK's Properties. */
    public Properties toProperties() {
        Properties properties = new Properties();
        properties.putAll(values);
        return properties;
    }
}
