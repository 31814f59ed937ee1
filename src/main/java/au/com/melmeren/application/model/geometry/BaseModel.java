package au.com.melmeren.application.model.geometry;

/**
 * Base model class
 *
 */
public class BaseModel {

}
