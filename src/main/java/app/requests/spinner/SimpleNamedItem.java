/*
 * Minimal NamedItem holding one mutable name, created through the static of factory.
 */
package app.requests.spinner;

public class SimpleNamedItem implements NamedItem {

    public static SimpleNamedItem of(String name) {
        SimpleNamedItem item = new SimpleNamedItem();
        item.name = name;
        return item;
    }

    public String name;

    @Override
    public String getName() {
        return name;
    }
}
