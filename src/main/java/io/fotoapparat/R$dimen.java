/*
 * Holds the Android resource ID constant for the focus_diameter dimension value.
 */
package io.fotoapparat;

public final class R$dimen {
    public static final int focus_diameter = 0x7f0700cc;
}
