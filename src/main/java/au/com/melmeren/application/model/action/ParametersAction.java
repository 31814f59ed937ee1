package au.com.melmeren.application.model.action;

import au.com.melmeren.trigger.TriggerRecord;

import java.util.Map;

/**
 * Record of parameters action
 */
public final class ParametersAction extends TriggerRecord {

    /**
     * Starts null, so callers of getParameters must handle a null map until setParameters is
     * called.
     */
    Map<String, String> parameters = null;

    /**
     * Get parameters.
     * Maps a string key to a string value.
     *
     * @return parameters
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Set parameters
     *
     * @param parameters map from string to string.
     */
    public void setParameters(Map<String, String> parameters) {
        // The map is kept as given, so later changes by the caller show through this record.
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        // Parameters are left out of this string, which shows only class, label and id.
        return "class=" + this.getClass().getSimpleName()
                + ":actionName=" + getLabel()
                + ":id=" + getID();
    }
}
