/*
 * Holds a preference that pairs a title with a code; only the code can be read back, and equality
 * and hashing are computed from those two fields alone.
 */
package au.com.melmeren.config.data.preference;

public class NamedStatus extends Preference {

    protected String title;
    protected String code;

    public NamedStatus() {
    }

    public String getCode() {
        return code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Equality needs the exact same class and matching title and code; the inherited version is
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NamedStatus that = (NamedStatus) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return !(code != null ? !code.equals(that.code) : that.code != null);
    }

    @Override
    public int hashCode() {
        // Combines title then code with the multiplier 31, matching the fields equals compares, so
        // equal objects hash alike; a null field contributes 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }
}
