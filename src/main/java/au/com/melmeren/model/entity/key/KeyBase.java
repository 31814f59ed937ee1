/*
 * Abstract key holding one string value, which alone drives equals and hashCode.
 */
package au.com.melmeren.model.entity.key;

public abstract class KeyBase {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this != o) {
            // The instanceof test lets keys of different subclasses with the same value compare
            // equal here; CompositeKey narrows this in its own equals.
            if (!(o instanceof KeyBase)) {
                result = false;
            } else {
                final KeyBase that = (KeyBase) o;
                if (value != null ? !value.equals(that.value) : that.value != null) result = false;
            }
        }
        return (result);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
