// Stand-in for Firebase Performance Monitoring's com.google.firebase.perf.metrics.Trace
// (com.google.firebase:firebase-perf, not served by Maven Central): times the span between start()
// and stop() and writes it to the log instead of sending it to Firebase.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMs = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMs >= 0) {
            Log.d("FirebasePerf", name + ": " + (SystemClock.elapsedRealtime() - startMs) + " ms");
            startMs = -1;
        }
    }
}
