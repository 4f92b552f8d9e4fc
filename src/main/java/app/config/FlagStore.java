/*
 * Lazily created shared holder of two public boolean flags, both false until assigned, with
 * enabled readable through isEnabled.
 */
package app.config;

public class FlagStore {
    public static FlagStore instance;

    public boolean enabled;
    public boolean changed;

    public static FlagStore getInstance() {
        if (instance == null) {
            instance = new FlagStore();
        }

        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setChanged(boolean changed) {
    }
}
