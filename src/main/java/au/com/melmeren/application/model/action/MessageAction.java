/*
 * Adds message, title and tag strings to the inherited trigger record data. The setters do no
 * checks, so any field may be null. Equality first applies the inherited comparison and then
 * compares these three strings in a null-safe way.
 */
package au.com.melmeren.application.model.action;

import au.com.melmeren.trigger.TriggerRecord;

/**
 * Record of message action with message, title and tag
 *
 */
public final class MessageAction extends TriggerRecord {

    private String message;
    private String title;
    private String tag;

    /**
     * Get message.
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set message
     *
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Get title.
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set title
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get tag.
     *
     * @return tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Set tag
     *
     * @param tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {

        if(this == o) return true;
        if( !(o instanceof MessageAction))return false;
        if( !super.equals(o) ) return false;

        MessageAction that = (MessageAction) o;

        // Each clause treats two nulls as equal and a null against a non-null as different, so a
        // null tag against a tag of "a" gives false.
        return !(tag != null ? !tag.equals(that.tag) : that.tag != null)
                && !(message != null ? !message.equals(that.message) : that.message != null)
                && !(title != null ? !title.equals(that.title) : that.title != null);

    }

    @Override
    public String toString() {
        // Tag is left out of this text, so two actions that differ only in tag print alike.
        return "class=" + this.getClass().getSimpleName()
                + ":actionName=" + getLabel()
                + ":message=" + message
                + ":title=" + title
                + ":id=" + getID();
    }
}
