/*
 * Product or transaction record with amount, fee, status and a free-form map of string attributes.
 */
package app.model.outlet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Transaction implements Serializable {
    public String productId;
    public String name;
    public String type;
    public String currency;
    public BigDecimal amount;
    public BigDecimal fee;
    public String reference;
    public int quantity;
    public String status;
    public String description;
    public Map<String, String> attributes = new HashMap<>();

    public Set<String> getAttributeNames() {
        // Returns the map's live key view, so removing a name from it removes that attribute.
        return attributes.keySet();
    }

    public String getAttribute(String attrName) {
        return attributes.get(attrName);
    }

    public boolean isLoad() {
        // Exact, case-sensitive match on "Load"; type must not be null.
        return type.equals("Load");
    }
}
