/*
 * A key with three string parts on top of KeyBase's single value; equality needs the base value
 * and all three parts to match. No hashCode override exists here, so the inherited value-based
 * hash still agrees with equals, because equal keys share their value.
 */
package au.com.melmeren.model.entity.key;

public final class CompositeKey extends KeyBase {

    private String first;
    private String second;
    private String third;

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (!(o instanceof CompositeKey)) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            final CompositeKey that = (CompositeKey) o;
            if (first != null ? !first.equals(that.first) : that.first != null) result = false;
            else if (second != null ? !second.equals(that.second) : that.second != null) result = false;
            else {
                if (third != null ? !third.equals(that.third) : that.third != null) result = false;
            }
        }
        return result;
    }
}
