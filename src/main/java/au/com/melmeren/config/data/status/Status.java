/*
 * Base for status data, giving each instance a version that starts at Version.OLDEST, unlike
 * preferences, until it is set.
 */
package au.com.melmeren.config.data.status;

import au.com.melmeren.util.Version;

public abstract class Status {

    private Version version = Version.OLDEST;

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {

        this.version = version;
    }

}
