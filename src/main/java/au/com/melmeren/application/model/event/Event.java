/*
 * An event record: a timestamp, a location, a status that starts as ACTIVE, and fourteen free-text
 * fields such as title, source, device id and session id. Apart from status, each field has a
 * plain getter and setter that checks nothing. equals and hashCode cover all these fields on top
 * of BaseEntity's own equality and hash, in the same order, so events that are equal under equals
 * also hash alike.
 */
package au.com.melmeren.application.model.event;

import au.com.melmeren.model.BaseEntity;
import au.com.melmeren.model.IModel;
import au.com.melmeren.model.Status;
import au.com.melmeren.model.geo.Location;

import java.util.Date;

public final class Event extends BaseEntity implements IModel {
    /**
     * Compared with Date.equals, so timestamps that differ by one millisecond make events unequal,
     * unlike PositionSample, which ignores milliseconds.
     */
    private Date timestamp;
    private Location location;
    private String title;
    private String detail;
    private String summary;
    private String category;
    private String subtitle;
    private String note;
    private String code;
    private String source;
    private String label;
    /**
     * Session and device ids are compared with String.equals, so case and whitespace must match
     * exactly.
     */
    private String sessionId;
    private String deviceId;
    private String extra;
    private String kind;
    private String reference;
    /**
     * New events start ACTIVE; status takes part in both equals and hashCode.
     */
    private Status status = Status.ACTIVE;
    
    public Date getTimestamp() {
        return timestamp;
    }
    public void setLocation(final Location location) {
        this.location = location;
    }
    public void setTitle(final String title) {
        this.title = title;
    }
    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }
    public String getTitle() {
        return title;
    }
    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }
    public Location getLocation() {
        return location;
    }
    public void setDetail(final String detail) {
        this.detail = detail;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setNote(final String note) {
        this.note = note;
    }
    public String getDetail() {
        return detail;
    }
    public void setSummary(final String summary) {
        this.summary = summary;
    }
    public String getNote() {
        return note;
    }
    public void setExtra(final String extra) {
        this.extra = extra;
    }
    public String getSummary() {
        return summary;
    }
    public void setDeviceId(final String deviceId) {
       this.deviceId = deviceId;
    }
    public String getExtra() {
        return extra;
    }
    public void setSource(final String source) {
        this.source = source;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public void setCode(final String code) {
        this.code = code;
    }
    public String getSource() {
        return source;
    }
    public void setCategory(final String category) {
        this.category = category;
    }
    public String getCode() {
        return code;
    }
    public void setLabel(final String label) {
        this.label = label;
    }
    public String getCategory() {
        return category;
    }
    public void setKind(final String kind) {
        this.kind = kind;
    }
    public String getLabel() {
        return label;
    }
    public void setReference(final String reference) {
        this.reference = reference;
    }
    public String getKind() {
        return kind;
    }
    public void setSessionId(final String  sessionId) {
        this.sessionId = sessionId;
    }
    public String getReference() {
        return reference;
    }
    /**
     * Requires the exact class, which for a final class is the same as an instanceof check, then
     * BaseEntity's equality, then each field null-safely: two nulls match, but a null against a
     * value does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        Event event = (Event) o;

        if ((timestamp != null) ? !timestamp.equals(event.timestamp) : (event.timestamp != null)) return false;
        if ((location != null) ? !location.equals(event.location) : (event.location != null)) return false;
        if ((deviceId != null) ? !deviceId.equals(event.deviceId) : (event.deviceId != null)) return false;
        if ((sessionId != null) ? !sessionId.equals(event.sessionId) : (event.sessionId != null)) return false;
        if ((source != null) ? !source.equals(event.source) : (event.source != null)) return false;
        if ((subtitle != null) ? !subtitle.equals(event.subtitle) : (event.subtitle != null)) return false;
        if ((detail != null) ? !detail.equals(event.detail) : (event.detail != null)) return false;
        if ((category != null) ? !category.equals(event.category) : (event.category != null)) return false;
        if ((note != null) ? !note.equals(event.note) : (event.note != null)) return false;
        if ((title != null) ? !title.equals(event.title) : (event.title != null)) return false;
        if ((code != null) ? !code.equals(event.code) : (event.code != null)) return false;
        if ((label != null) ? !label.equals(event.label) : (event.label != null)) return false;
        if ((kind != null) ? !kind.equals(event.kind) : (event.kind != null)) return false;
        if ((reference != null) ? !reference.equals(event.reference) : (event.reference != null)) return false;
        if ((summary != null) ? !summary.equals(event.summary) : (event.summary != null)) return false;
        if ((status != null) ? !status.equals(event.status) : (event.status != null)) return false;
        // The doubled negation returns true exactly when extra matches, nulls included.
        return !((extra != null) ? !extra.equals(event.extra) : (event.extra != null));
    }

    public String getSessionId() {
        return sessionId;
    }

	/**
	 * Folds each field into the running result as 31 * result plus the field's hash, with null
	 * counting as 0: with a super hash of 7 and a null timestamp, the first step gives 217.
	 * Because every field feeds the hash, an Event held in a HashSet or used as a HashMap key must
	 * not be changed while stored.
	 */
	@Override
    public int hashCode() {
        // Starts from BaseEntity's hash to match equals, which also requires BaseEntity equality
        // first.
        int result = super.hashCode();
        result = (31 * result) + ((timestamp != null) ? timestamp.hashCode() : 0);
        result = (31 * result) + ((location != null) ? location.hashCode() : 0);
        result = (31 * result) + ((deviceId != null) ? deviceId.hashCode() : 0);
        result = (31 * result) + ((sessionId != null) ? sessionId.hashCode() : 0);
        result = (31 * result) + ((source != null) ? source.hashCode() : 0);
        result = (31 * result) + ((subtitle != null) ? subtitle.hashCode() : 0);
        result = (31 * result) + ((detail != null) ? detail.hashCode() : 0);
        result = (31 * result) + ((category != null) ? category.hashCode() : 0);
        result = (31 * result) + ((note != null) ? note.hashCode() : 0);
        result = (31 * result) + ((title != null) ? title.hashCode() : 0);
        result = (31 * result) + ((code != null) ? code.hashCode() : 0);
        result = (31 * result) + ((label != null) ? label.hashCode() : 0);
        result = (31 * result) + ((kind != null) ? kind.hashCode() : 0);
        result = (31 * result) + ((reference != null) ? reference.hashCode() : 0);
        result = (31 * result) + ((summary != null) ? summary.hashCode() : 0);
        result = (31 * result) + ((status != null) ? status.hashCode() : 0);
        result = (31 * result) + ((extra != null) ? extra.hashCode() : 0);
        return result;
    }
}
