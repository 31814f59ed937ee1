package au.com.melmeren.application.model.action;

import au.com.melmeren.trigger.TriggerRecord;

/**
 * Action that carries no data
 */
public final class EmptyAction extends TriggerRecord {

    @Override
    public boolean equals(Object obj) {
        // Any two EmptyAction instances are equal, whatever their label or id.
        return obj instanceof EmptyAction;
    }

    @Override
    public int hashCode() {
        // One value for all, as all are equal.
        return EmptyAction.class.getName().hashCode();
    }

    @Override
    public String toString() {
        return "class=" + this.getClass().getSimpleName()
                + ":actionName=" + getLabel()
                + ":id=" + getID();
    }
}
