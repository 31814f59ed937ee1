/*
 * Base for preference data, giving each instance a version that starts at Version.LATEST until it
 * is set.
 */
package au.com.melmeren.config.data.preference;

import au.com.melmeren.util.Version;

public abstract class Preference {

    private Version version = Version.LATEST;

    public void setVersion(Version version) {
        this.version = version;
    }

    public Version getVersion() {
        return version;
    }
}
