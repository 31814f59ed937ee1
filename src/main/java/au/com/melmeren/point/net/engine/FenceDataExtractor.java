/*
 * Static helpers that read one Itinerary. Its schedule, a tree of rules, is walked depth-first to
 * gather spatial criteria or time rules, and its list of steps is scanned for the first
 * SettingsAction or ParametersAction. The getters built on SettingsAction return the radius, zone
 * id or active flag of the first such step and fall back to 0.0, an empty string or false when
 * none exists. toBeaconInfo copies a Beacon's fields into a BeaconInfo.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.application.model.action.ParametersAction;
import au.com.melmeren.application.model.action.SettingsAction;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.trigger.rule.BeaconTrigger;
import au.com.melmeren.application.model.trigger.rule.FenceTrigger;
import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.rule.Rule;
import au.com.melmeren.rule.SpatialCriterion;
import au.com.melmeren.rule.impl.CompositeRule;
import au.com.melmeren.rule.impl.DateRangeRule;
import au.com.melmeren.rule.impl.TimeOfDayRule;
import au.com.melmeren.trigger.Trigger;

import java.util.HashSet;
import java.util.Set;

class FenceDataExtractor {
    /**
     * Needs beacon.getLocation() to be non-null, since its point is read directly.
     */
    static BeaconInfo toBeaconInfo(Beacon beacon) {
        BeaconInfo b = new BeaconInfo();
        b.setDescription(beacon.getDescription());
        b.setLocation(beacon.getLocation().getPoint());
        b.setId(beacon.getID());
        b.setMacAddress(beacon.getMacAddress());
        b.setDescription(beacon.getDescription());
        b.setName(beacon.getName());
        b.setRange(beacon.getRange());
        b.setTxPower(beacon.getTxPower());
        return b;
    }

    /**
     * Results go into a HashSet, so equal criteria reached through different branches appear once.
     */
    static Set<SpatialCriterion> getSpatialCriteria(Itinerary sched) {
        Set<SpatialCriterion> spatialCriteria = new HashSet<>();
        collectSpatialCriteria(sched.getSchedule(), spatialCriteria);
        return spatialCriteria;
    }

    /**
     * Composite rules are opened recursively to any depth; fence and beacon triggers are kept and
     * every other rule type is dropped.
     */
    private static void collectSpatialCriteria(Rule rule, Set<SpatialCriterion> collectedRules) {
        if (rule instanceof CompositeRule) {
            for (Rule r : ((CompositeRule) rule).getRules()) {
                FenceDataExtractor.collectSpatialCriteria(r, collectedRules);
            }
        } else if (rule instanceof FenceTrigger) {
            collectedRules.add((FenceTrigger) rule);
        } else if (rule instanceof BeaconTrigger) {
            collectedRules.add((BeaconTrigger) rule);
        }
    }

    static double getFenceRadius(Itinerary sched) {
        // Only the first SettingsAction counts even if the steps hold several; without one the
        // radius is 0.0.
        for (Trigger trigger : sched.getSteps()) {
            if (trigger instanceof SettingsAction) {
                SettingsAction settings = (SettingsAction) trigger;
                return settings.getDistance();
            }
        }

        return 0.0;
    }

    /**
     * Same walk as collectSpatialCriteria, but keeps time-of-day and date-range rules.
     */
    private static void collectTimeRules(Rule rule, Set<Rule> collectedRules) {
        if (rule instanceof CompositeRule) {
            for (Rule r : ((CompositeRule) rule).getRules()) {
                FenceDataExtractor.collectTimeRules(r, collectedRules);
            }
        } else if (rule instanceof TimeOfDayRule) {
            collectedRules.add(rule);
        } else if (rule instanceof DateRangeRule) {
            collectedRules.add(rule);
        }
    }

    static String getFenceName(Itinerary sched) {
        for (Trigger trigger : sched.getSteps()) {
            if (trigger instanceof SettingsAction) {
                SettingsAction info = (SettingsAction) trigger;
                return info.getZoneId();
            }
        }

        return "";
    }

    static boolean isEnabledFence(Itinerary sched) {
        for (Trigger trigger : sched.getSteps()) {
            if (trigger instanceof SettingsAction) {
                SettingsAction settings = (SettingsAction) trigger;
                return settings.isActive();
            }
        }

        return false;
    }

    /**
     * Null when the steps hold no SettingsAction, so callers must check.
     */
    static SettingsAction getFenceInfo(Itinerary sched) {
        for (Trigger trigger : sched.getSteps()) {
            if (trigger instanceof SettingsAction) {
                return (SettingsAction) trigger;
            }
        }

        return null;
    }

    /**
     * Returns the first ParametersAction in the steps, or null when there is none.
     */
    static ParametersAction getFenceSpec(Itinerary sched) {
        for (Trigger trigger : sched.getSteps()) {
            if (trigger instanceof ParametersAction) {
                return (ParametersAction) trigger;
            }
        }

        return null;
    }

    public static Set<Rule> getTimeRules(Itinerary sched) {
        Set<Rule> ret = new HashSet<Rule>();
        collectTimeRules(sched.getSchedule(), ret);
        return ret;
    }
}
