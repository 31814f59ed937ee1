/*
 * Kinds of change a ChangeRecord can carry; each label matches its constant's name, so toString
 * equals name().
 */
package au.com.melmeren.model.change;

public enum ChangeType {

    NEW("NEW"),
    UPDATE("UPDATE"),
    DEACTIVATE("DEACTIVATE"),
    FIND("FIND");

    private final String label;

    ChangeType(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
