/*
 * Represents a major.minor.patch version, with named constants for known releases, LATEST and
 * OLDEST aliases, ordering via compareVersion and a dotted toString such as 1.8.0.
 */
package au.com.melmeren.util;

/**
 * Version information
 */
public final class Version implements Comparable {

    public static Version V1_4 = new Version(1, 4, 0);
    public static Version V1_5 = new Version(1, 5, 0);
    public static Version V1_6 = new Version(1, 6, 0);
    public static Version V1_8 = new Version(1, 8, 0);

    public static Version LATEST = V1_8;
    public static Version OLDEST = V1_4;

    private int major;
    private int minor;
    private int patch;

    /**
     * Copies the fields of whatever LATEST refers to when the constructor runs, so the new object
     * is separate from that constant.
     */
    public Version() {
        major = LATEST.major;
        minor = LATEST.minor;
        patch = LATEST.patch;
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public int getMajor() {
        return major;
    }

    /**
     * Compares field by field from major down, and any case not found smaller returns 1. For 1.5.0
     * against 1.4.9, the majors match and 5 is not below 4. The minors differ, so the patch test
     * is skipped, giving 1.
     */
    public int compareVersion(Version other) {
        if (equals(other)) {
            return 0;
        }
        if (major < other.major) {
            return -1;
        }
        if (major == other.major && minor < other.minor) {
            return -1;
        }
        if (major == other.major && minor == other.minor && patch < other.patch) {
            return -1;
        }
        return 1;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    @Override
    public int compareTo(Object o) {
        // Casts the argument, so a non-Version throws ClassCastException.
        return compareVersion((Version) o);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            Version version = (Version) o;

            if (major != version.major) {
                result = false;
            } else if (minor != version.minor) {
                result = false;
            } else result = patch == version.patch;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // For 1.8.0 this gives 1, then 31 + 8 = 39, then 39 * 31 + 0 = 1209.
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        return result;
    }

    @Override
    public String toString() {
        return Integer.toString(major) + "." + Integer.toString(minor) + "." + Integer.toString(patch);
    }
}
