package f.e.b.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {

    public int min;
    public int max;

    public RangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source,
                                int start,
                                int end,
                                Spanned dest,
                                int dstart,
                                int dend) {
        // Non-numeric text, or a number outside the int range, makes parseInt throw, and the edit
        // is then rejected.
        try {
            // Add the new string in
            int input = Integer.parseInt(dest.toString() + source.toString());

            // The bounds may be given in either order. With min 10 and max 1, values 1 to 10
            // inclusive are still accepted.
            if (max > min ? !(input < min || input > max) : !(input < max || input > min)) {
                // Return null if valid

                return null;
            }
        } catch (NumberFormatException nfe) { }
        // Return empty string if invalid
        return "";
    }


}
