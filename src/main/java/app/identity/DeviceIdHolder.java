/*
 * Holds a device id from IdGenerator, set at construction and regenerated by refreshDeviceId.
 */
package app.identity;

import base.util.ids.IdGenerator;

public class DeviceIdHolder {
    public String deviceId;

    public DeviceIdHolder() {
        deviceId = IdGenerator.generate();
    }

    public void refreshDeviceId() {
        this.deviceId = IdGenerator.generate();
    }

}
