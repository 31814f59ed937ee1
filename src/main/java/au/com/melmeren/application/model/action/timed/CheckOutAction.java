package au.com.melmeren.application.model.action.timed;

import java.util.Date;

/**
 * Record of a check out timed action
 */
public class CheckOutAction extends TimedAction {

    private Date departedAt;
    private String reason;

    /**
     * Initialize action with name checkOut
     */
    public CheckOutAction(){ initActionName("checkOut"); }

    /**
     * Get reason associated with action
     * @return action reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * Set reason associated with action
     * @param reason
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Set the departed at
     * @param departedAt
     */
    public void setDepartedAt(Date departedAt) {
        // Stored by reference, so later changes to the caller's Date also change this action and
        // its hashCode.
        this.departedAt = departedAt;
    }

    /**
     * Get the departed at
     * @return departedAt date
     */
    public Date getDepartedAt() {
        return departedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, even though the base equals accepts any TimedAction.
        if (o == null || getClass() != o.getClass()) return false;
        // Timestamps must match to the second before the fields here are checked.
        if (!super.equals(o)) return false;

        CheckOutAction that = (CheckOutAction) o;

        if (reason != null ? !reason.equals(that.reason) : that.reason != null) return false;
        // Unlike the base timestamp, departedAt is compared with Date.equals, so milliseconds
        // matter.
        return !(departedAt != null ? !departedAt.equals(that.departedAt) : that.departedAt != null);

    }

    @Override
    public int hashCode() {
        // Builds on the base hash, which covers the timestamp with its milliseconds.
        int result = super.hashCode();
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        result = 31 * result + (departedAt != null ? departedAt.hashCode() : 0);
        return result;
    }
}
