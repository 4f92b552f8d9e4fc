/*
 * Input filter that accepts an edit when the resulting text parses as an int within min..max, in
 * either order. It also accepts text that could still reach that range by appending digits.
 * Returning null keeps the edit, and returning an empty string replaces the inserted text with
 * nothing.
 */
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
        try {
            // Add the new string in
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(result);

            if ((max > min ? !(input < min || input > max) : !(input < max || input > min))
                    || canGrowIntoRange(input, Math.min(min, max), Math.max(min, max))) {
                // Return null if valid

                return null;
            }
        } catch (NumberFormatException nfe) { }
        // Return empty string if invalid
        return "";
    }

    /**
     * Example: for range 10..50 and a typed 4, the first pass has lo 4 and hi 4, which misses; the
     * next has lo 40 and hi 49, which overlaps, so it returns true. Zero and negative values never
     * grow into range.
     */
    private static boolean canGrowIntoRange(long value, int low, int high) {
        if (value <= 0) return false;
        long lo = value;
        long hi = value;
        while (lo <= high) {
            if (hi >= low) return true;
            lo = lo * 10;
            hi = hi * 10 + 9;
        }
        return false;
    }


}
