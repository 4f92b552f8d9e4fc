package app.ui.res;

import asia.coins.mobile.R;

/**
 * Attribute sets that custom views read by index with obtainStyledAttributes.
 */
public final class Styleables {

    /**
     * 0 animation duration (ms), 1 card height (px), 2 start on attach, 3 reveal on attach.
     */
    public static final int[] FendaTiaView = R.styleable.FendaTiaView;

    private Styleables() {
    }
}
