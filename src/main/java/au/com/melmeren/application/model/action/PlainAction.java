/*
 * A trigger record with no fields of its own; its text shows class name, label and id.
 */
package au.com.melmeren.application.model.action;

import au.com.melmeren.trigger.TriggerRecord;

public class PlainAction extends TriggerRecord{

    @Override
    public String toString() {
        return "class=" + this.getClass().getSimpleName()
                + ":actionName=" + getLabel()
                + ":id=" + getID();
    }
}
