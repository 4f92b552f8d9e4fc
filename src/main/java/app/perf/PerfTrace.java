/*
 * Wraps a Firebase Performance trace obtained by name. start and stop do nothing when the trace is
 * null, which the public constructor allows.
 */
package app.perf;

import com.google.firebase.perf.metrics.Trace;

public class PerfTrace {

    public Trace trace;

    public static PerfTrace create(String identifier) {
        Trace trace = com.google.firebase.perf.FirebasePerformance.getInstance().newTrace(identifier);
        return new PerfTrace(trace);
    }

    public PerfTrace(Trace trace) {
        this.trace = trace;
    }

    public void stop() {
        if (trace != null) {
            trace.stop();
        }
    }

    public void start() {
        if (trace != null) {
            trace.start();
        }
    }
}
