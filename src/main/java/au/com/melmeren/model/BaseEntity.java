package au.com.melmeren.model;

import java.util.Date;

/**
 * Entity with the time of its last update.
 */
public class BaseEntity extends Entity {

    private Date lastUpdateTime;

    public BaseEntity() {
    }

    /**
     * Passes the id up, replacing the one generated at creation.
     */
    public BaseEntity(String id) {
        super(id);
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
