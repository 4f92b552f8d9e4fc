package app.analytics;

import com.segment.analytics.Traits;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is known about the signed-in user, sent with AnalyticsTracker.identify.
 */
public class UserTraits {

    public final Map<String, Object> attributes = new LinkedHashMap<>();

    public UserTraits setEmail(String email) {
        attributes.put("email", email);
        return this;
    }

    public UserTraits setPhone(String phone) {
        attributes.put("phone", phone);
        return this;
    }

    /** The attributes as the Segment SDK's Traits. */
    public Traits toTraits() {
        Traits traits = new Traits();
        traits.putAll(attributes);
        return traits;
    }
}
