/*
 * Wraps a set of Event models as a Preference value whose equality and hash depend only on that
 * set.
 */
package au.com.melmeren.model.change;

import au.com.melmeren.application.model.event.Event;
import au.com.melmeren.config.data.preference.Preference;
import java.util.Set;

public final class ModelSet extends Preference {

    Set<Event> models;

    public ModelSet() {
    }

    public void setModels(Set<Event> models) {
        this.models = models;
    }

    @Override
    public boolean equals(Object o) {
        // The same-class check runs first; after it, Set.equals compares membership through each
        // Event's equals.
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            ModelSet modelSet = (ModelSet) o;
            if (models != null ? !models.equals(modelSet.models) : modelSet.models != null) result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Set.hashCode sums element hashes, so an empty set and a null set both give 0 yet are not
        // equal.
        return models != null ? models.hashCode() : 0;
    }
}
