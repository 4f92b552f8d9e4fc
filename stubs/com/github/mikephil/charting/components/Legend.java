// Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, served by JitPack only): called members only.
package com.github.mikephil.charting.components;

/** The charts here hide the legend, so it is not drawn. */
public class Legend extends ComponentBase {
}
