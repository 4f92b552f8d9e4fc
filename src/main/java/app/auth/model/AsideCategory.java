package app.auth.model;

import app.travel.model.TravelListItem;

import java.io.Serializable;

/**
 * A single key/value entry, kept serializable so it can travel inside AuthSession.
 */
public class AsideCategory implements TravelListItem, Serializable {
    public String key;
    public String value;

    public String getValue() {
        return value;
    }
}
