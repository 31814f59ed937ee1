/*
 * Base for Status entities that carry a KeyBase reference; equality depends on that reference
 * alone.
 */
package au.com.melmeren.model.entity;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.config.data.status.Status;
import au.com.melmeren.model.entity.key.KeyBase;

public abstract class ReferenceEntity extends Status {

    private KeyBase reference;

    public void setReference(KeyBase reference) {
        this.reference = reference;
    }

    public KeyBase getReference() {
        return reference;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof ReferenceEntity)) {
                result = false;
            } else {
                ReferenceEntity that = (ReferenceEntity) o;
                // A null reference matches only another null; otherwise comparison goes through
                // Equalities.equalsNullSafe, and no fields from Status take part.
                if (reference != null ? !Equalities.equalsNullSafe(reference, that.reference) : that.reference != null)
                    result = false;
            }
        }
        return result;
    }
}
