// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, served by JitPack only): called members only.
package com.github.mikephil.charting.listener;

/** The charts here make no gestures beyond highlighting, so nothing is called on it. */
public interface OnChartGestureListener {
}
