/*
 * A key and value with four flags: enabled, visible, active and locked. Equality needs the exact
 * same class and all six fields equal, strings compared null-safely, and hashCode folds the same
 * six together with factor 31, each flag adding 1 when true and 0 when false.
 */
package au.com.melmeren.application.model.settings;

public final class Settings  {
    private String key;
    private String value;
    private boolean enabled;
    private boolean visible;
    private boolean active;
    private boolean locked;

    public Settings() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || !getClass().equals(o.getClass())) return false;

        Settings settings = (Settings) o;

        if (enabled != settings.enabled) return false;
        if (visible != settings.visible) return false;
        if (active != settings.active) return false;
        if (locked != settings.locked) return false;
        if ((key != null) ? !key.equals(settings.key) : (settings.key != null)) return false;
        return !((value != null) ? !value.equals(settings.value) : (settings.value != null));
    }

    @Override
    public int hashCode() {
        int result = (key != null) ? key.hashCode() : 0;
        result = (31 * result) + ((value != null) ? value.hashCode() : 0);
        // With key and value null and only enabled true, the result is 1 after this line, then 31,
        // 961 and 29791 after the next three lines.
        result = (31 * result) + (enabled ? 1 : 0);
        result = (31 * result) + (visible ? 1 : 0);
        result = (31 * result) + (active ? 1 : 0);
        result = (31 * result) + (locked ? 1 : 0);
        return result;
    }
}
