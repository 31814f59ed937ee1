/*
 * Holds one change entry: a model Event, a ChangeType and two strings, keyed through the inherited
 * ReferenceEntity reference. Equality adds this class's own fields to ReferenceEntity.equals, and
 * hashCode mixes the same four fields with a multiplier of 31.
 */
package au.com.melmeren.model.change;

import au.com.melmeren.application.model.event.Event;
import au.com.melmeren.model.entity.ReferenceEntity;

/**
 * @see ChangeType
 */
public final class ChangeRecord extends ReferenceEntity {
    private Event model;
    private ChangeType type;
    private String label;
    private String note;

    public void setModel(Event model) {
        this.model = model;
    }

    public Event getModel() {
        return model;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class and an equal inherited reference. Then model,
        // type, label and note must each match or both be null; type compares by identity because
        // enum constants are singletons.
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            ChangeRecord that = (ChangeRecord) o;
            if (model != null ? !model.equals(that.model) : that.model != null) result = false;
            else if (type != that.type) result = false;
            else if (label != null ? !label.equals(that.label) : that.label != null) result = false;
            else if (note != null ? !note.equals(that.note) : that.note != null) result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // With all four fields null the result is 0.
        int result = model != null ? model.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        return result;
    }
}
