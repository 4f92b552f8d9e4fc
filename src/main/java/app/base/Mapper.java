/*
 * Converts lists or arrays element by element through the subclass's map and always returns a new
 * ArrayList, so a null or empty input gives an empty list rather than null.
 */
package app.base;

import java.util.ArrayList;
import java.util.List;

public abstract class Mapper<FROM, TO> {

    public List<TO> mapList(List<FROM> from) {

        List<TO> result = new ArrayList<>();

        if (from == null || from.isEmpty()) {
            return result;
        }


        for (FROM f : from) {
            result.add(map(f));
        }

        return result;
    }

    public List<TO> mapArray(FROM[] from) {
        List<TO> result = new ArrayList<>();

        if (from == null || from.length <= 0) {
            return result;
        }


        for (FROM f : from) {
            result.add(map(f));
        }

        return result;
    }

    /**
     * Called once per element, in input order, and a null element is passed to it as is.
     */
    public abstract TO map(FROM from);
}
