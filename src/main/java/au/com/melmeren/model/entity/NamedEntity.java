/*
 * An AbstractEntity identified by a name string; two instances are equal when their names match or
 * both are null.
 */
package au.com.melmeren.model.entity;

public final class NamedEntity extends AbstractEntity {

    private String name;

    public NamedEntity() {
        super();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a null argument is simply unequal; super.equals is not consulted.
        boolean result = true;
        if (this != o) {
            if (!(o instanceof NamedEntity)) {
                result = false;
            } else {
                NamedEntity that = (NamedEntity) o;
                if (name != null ? !name.equals(that.name) : that.name != null) result = false;
            }
        }
        return result;

    }
}
