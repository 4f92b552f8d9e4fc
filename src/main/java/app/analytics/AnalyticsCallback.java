package app.analytics;

import com.segment.analytics.Options;

/**
 * Per-call options of an analytics event (which integrations receive it), handed to the Segment SDK.
 */
public class AnalyticsCallback {

    public final Options options = new Options();
}
