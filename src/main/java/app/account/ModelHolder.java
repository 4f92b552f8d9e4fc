/*
 * Pairs a model object with a string parameter map and a device-id tracker whose id is refreshed
 * on construction and on each reset.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;

import app.identity.DeviceIdHolder;

public abstract class ModelHolder<MODEL> {

    public MODEL model;
    public final DeviceIdHolder tracker = new DeviceIdHolder();
    /**
     * Starts empty and is returned directly by getParams, so callers fill it in place.
     */
    public Map<String, String> params = new HashMap();

    public ModelHolder(MODEL model) {
        this.model = model;
        this.tracker.refreshDeviceId();
        String.valueOf(System.currentTimeMillis());
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public MODEL getModel() {
        return this.model;
    }

    public void reset() {
        this.tracker.refreshDeviceId();
        String.valueOf(System.currentTimeMillis());
    }
}
