/*
 * Named list of allowed string values with a default, plus a membership check.
 */
package app.model.options;

import java.io.Serializable;
import java.util.List;

public class OptionSet implements Serializable {
    public List<String> values;
    public String defaultValue;
    public String name;
    public String title;
    public String key;
    public String hint;

    /**
     * False when values is null; a null argument never matches.
     */
    public boolean containsValue(String value) {
        if (values == null) return false;
        for (String v : values) {
            if (v.equals(value)) return true;
        }
        return false;
    }
}
