package au.com.melmeren.application.model.action.timed;

import au.com.melmeren.beans.DateComparison;

import java.util.Date;

/**
 * Base class of timed action records
 *
 */
public abstract class TimedAction {

    /**
     * Set once by initActionName and then never changed; nothing else assigns it.
     */
    private  String actionName = null;
    private Date timestamp;

    /**
     * Set timestamp
     * @param timestamp
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimedAction)) return false;

        TimedAction that = (TimedAction) o;

        // Timestamps are compared with milliseconds ignored, so 10:00:00.100 and 10:00:00.900
        // count as equal.
        if (timestamp != null ? DateComparison.compareIgnoringMillis(timestamp, that.timestamp) != 0 : that.timestamp != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the timestamp with milliseconds ignored, as equals compares it.
        return timestamp != null ? DateComparison.hashIgnoringMillis(timestamp) : 0;
    }

    /**
     * Initialise the action name if null
     *
     * @param actionName Name to set if not already initialised
     */
    public void initActionName(String actionName){
        // Only the first call has an effect; later calls, including one from a subclass
        // constructor, are ignored.
        if(this.actionName == null) {
            this.actionName = actionName;
        }
    }

    /**
     * Gets the timestamp this action was created
     *
     * @return The timestamp this action was created
     */
    public Date getTimestamp(){ return this.timestamp; }
}
