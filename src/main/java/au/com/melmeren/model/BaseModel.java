package au.com.melmeren.model;

import au.com.melmeren.util.id.UuidGenerator;

/**
 * Base model class
 *
 * A new instance already holds a freshly generated id; equality and hash are by id.
 */
public class BaseModel {

    private String id = UuidGenerator.getInstance().generate();
    private String description;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseModel)) return false;
        BaseModel that = (BaseModel) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
