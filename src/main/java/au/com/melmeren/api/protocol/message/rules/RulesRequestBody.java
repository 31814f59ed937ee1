/*
 * Forms the body of a rules request: a fence limit, a search radius, the device's position and its
 * ClientInfo, with the credentials held by ReferenceEntity.
 */
package au.com.melmeren.api.protocol.message.rules;

import au.com.melmeren.model.entity.ReferenceEntity;
import au.com.melmeren.model.geo.Location;
import au.com.melmeren.model.geo.Point;

/**
 * Request for the rules around the device (wire name RulesRequest). Credentials are the
 * reference.
 */
public class RulesRequestBody extends ReferenceEntity {

    private int maxFences;
    private Location currentDevicePosition;
    private int radius;
    private ClientInfo clientData;

    public int getMaxFences() {
        return maxFences;
    }

    /**
     * @param maxFences the largest number of fences to return
     */
    public void setMaxFences(int maxFences) {
        this.maxFences = maxFences;
    }

    public Location getCurrentDevicePosition() {
        return currentDevicePosition;
    }

    /**
     * Wraps the point in a new Location whose accuracy and altitude fields stay at their default
     * of zero. Any earlier position is replaced, not updated, and a null point still gives a
     * non-null Location.
     */
    public void setPoint(Point point) {
        Location location = new Location();
        location.setPoint(point);
        this.currentDevicePosition = location;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public ClientInfo getClientData() {
        return clientData;
    }

    /**
     * setClientInfo fills what getClientData returns. The object is kept by reference, so later
     * changes to it show in this request.
     */
    public void setClientInfo(ClientInfo clientData) {
        this.clientData = clientData;
    }
}
