/*
 * Holds Android drawable resource ID constants for focus_inner and focus_outer images.
 */
package io.fotoapparat;

public final class R$drawable {
    public static final int focus_inner = 0x7f08024f;
    public static final int focus_outer = 0x7f080250;
}
