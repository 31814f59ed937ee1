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
    static BeaconInfo getBeacons(Beacon beacon) {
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

    static Set<SpatialCriterion> getSpatialCriteria(Itinerary sched) {
        Set<SpatialCriterion> spatialCriteria = new HashSet<>();
        collectBeacons(sched.getSchedule(), spatialCriteria);
        return spatialCriteria;
    }

    private static void collectBeacons(Rule rule, Set<SpatialCriterion> collectedRules) {
        if (rule instanceof CompositeRule) {
            for (Rule r : ((CompositeRule) rule).getRules()) {
                FenceDataExtractor.collectBeacons(r, collectedRules);
            }
        } else if (rule instanceof FenceTrigger) {
            collectedRules.add((FenceTrigger) rule);
        } else if (rule instanceof BeaconTrigger) {
            collectedRules.add((BeaconTrigger) rule);
        }
    }

    static double getFenceRadius(Itinerary sched) {
        for (Trigger svm : sched.getSteps()) {
            if (svm instanceof SettingsAction) {
                SettingsAction settings = (SettingsAction) svm;
                return settings.getDistance();
            }
        }

        return 0.0;
    }

    private static void collectGeometries(Rule rule, Set<Rule> collectedRules) {
        if (rule instanceof CompositeRule) {
            for (Rule r : ((CompositeRule) rule).getRules()) {
                FenceDataExtractor.collectGeometries(r, collectedRules);
            }
        } else if (rule instanceof TimeOfDayRule) {
            collectedRules.add((TimeOfDayRule) rule);
        } else if (rule instanceof DateRangeRule) {
            collectedRules.add((DateRangeRule) rule);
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
        for (Trigger svm : sched.getSteps()) {
            if (svm instanceof SettingsAction) {
                SettingsAction cda = (SettingsAction) svm;
                return cda.isActive();
            }
        }

        return false;
    }

    static SettingsAction getFenceInfo(Itinerary sched) {
        for (Trigger svm : sched.getSteps()) {
            if (svm instanceof SettingsAction) {
                SettingsAction cda = (SettingsAction) svm;
                return cda;
            }
        }

        return null;
    }

    static ParametersAction getFenceSpec(Itinerary sched) {
        for (Trigger svm : sched.getSteps()) {
            if (svm instanceof ParametersAction) {
                ParametersAction cda = (ParametersAction) svm;
                return cda;
            }
        }

        return null;
    }

    public static Set<Rule> getGeometries(Itinerary sched) {
        Set<Rule> ret = new HashSet<Rule>();
        collectGeometries(sched.getSchedule(), ret);
        return ret;
    }
}
