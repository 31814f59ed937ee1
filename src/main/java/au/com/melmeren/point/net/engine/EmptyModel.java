/*
 * BaseModel subclass that adds no state or behaviour.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.model.BaseModel;

class EmptyModel extends BaseModel {
    public EmptyModel() {
        super();
    }
}
