package au.com.melmeren.point;

import au.com.melmeren.point.net.engine.BDError;
import au.com.melmeren.point.net.engine.ZoneInfo;

import java.util.List;

/**
 * Receives the point service's status: started, error, stopped, and each update of the zones.
 */
public interface ServiceStatusListener {

    void onBlueDotPointServiceStartedSuccess();

    void onBlueDotPointServiceError(BDError error);

    void onBlueDotPointServiceStop();

    /**
     * Called with the zones each time the rules are updated.
     */
    void onRuleUpdate(List<ZoneInfo> zones);
}
