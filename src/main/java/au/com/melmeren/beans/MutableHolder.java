/*
 * Holds one changeable value, so a method can hand back a second result through an argument, as
 * prefix stripping does with the accessor kind.
 */
package au.com.melmeren.beans;

public final class MutableHolder<E> {
    private E value;

    public MutableHolder() {
        this.value = null;
    }

    public MutableHolder(E value) {
        this.value = value;
    }

    public E getValue() {
        return value;
    }

    public void setValue(E value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
