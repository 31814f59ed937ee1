/*
 * Callback receiving beacon updates and the resulting subscription mode.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.application.model.beacon.Beacon;

interface UpdateCallback {

    void onUpdate(Beacon model);

    void onResult(SubscriptionMode mode);
}
