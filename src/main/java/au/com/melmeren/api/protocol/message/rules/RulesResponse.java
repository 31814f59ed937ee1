package au.com.melmeren.api.protocol.message.rules;

import au.com.melmeren.config.data.preference.Preference;
import au.com.melmeren.engine.model.region.Region;

/**
 * Answer to a rules request: the rule set as a Region.
 */
public class RulesResponse extends Preference {

    private Region ruleSet;

    /**
     * Named getRegion, but it returns the same field setRuleSet fills.
     */
    public Region getRegion() {
        return ruleSet;
    }

    public void setRuleSet(Region ruleSet) {
        this.ruleSet = ruleSet;
    }
}
