package au.com.melmeren.model;

/**
 * Model object identified by a String id.
 */
public class Entity extends BaseModel {

    public Entity() {
    }

    public Entity(String id) {
        // Replaces the id generated in BaseModel with the given one, even null.
        setID(id);
    }
}
