// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, served by JitPack only): called members only.
package com.github.mikephil.charting.components;

/** The charts here hide both y axes, so it is not drawn. */
public class YAxis extends AxisBase {
}
