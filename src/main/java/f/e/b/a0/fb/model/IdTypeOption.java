/*
 * Spinner option that pairs a key with a display name; getName returns the name.
 */
package f.e.b.a0.fb.model;

import app.requests.spinner.NamedItem;

public class IdTypeOption implements NamedItem {

    public String key;
    public String name;

    @Override
    public String getName() {
        return name;
    }

}
