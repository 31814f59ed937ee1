package au.com.melmeren.config.data.preference;

import au.com.melmeren.util.Version;

public abstract class Preference {

    /**
     * A new preference starts at the latest version.
     */
    private Version mode = Version.LATEST;

    public void setMode(Version mode) {
        this.mode = mode;
    }

    public Version getMode() {
        return mode;
    }
}
