package au.com.melmeren.config.data.status;

import au.com.melmeren.util.Version;

public abstract class Status {

    /**
     * A new status starts at the oldest version.
     */
    private Version level = Version.OLDEST;

    public Version getLevel() {
        return level;
    }

    public void setLevel(Version level) {

        this.level = level;
    }

}
