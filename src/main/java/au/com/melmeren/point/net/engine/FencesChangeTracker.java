package au.com.melmeren.point.net.engine;

import android.content.Context;

import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.rule.Rule;
import au.com.melmeren.rule.impl.CompositeRule;
import au.com.melmeren.rule.impl.DateRangeRule;
import au.com.melmeren.rule.impl.TimeOfDayRule;
import au.com.melmeren.schedule.time.range.DailyTimeRange;
import au.com.melmeren.schedule.time.range.DayRange;
import au.com.melmeren.schedule.time.unit.Day;
import au.com.melmeren.schedule.time.unit.TimeOfDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 *
 *  This is used to track the points in time when the visibility of a fence will change.
 *
 */

class FencesChangeTracker {

    private final String tag = FencesChangeTracker.class.getSimpleName();
    private Context context;
    /**
     * Long.MAX_VALUE means not yet evaluated; Long.MAX_VALUE - 1 means evaluated but no change
     * expected.
     */
    private long changeTimestamp = Long.MAX_VALUE;
    private static FencesChangeTracker instance;

    private FencesChangeTracker(Context context) {
        this.context = context;
    }

    /**
     * Times at or before now count as Long.MAX_VALUE, so only future times can win. For example,
     * with now=100, t1=50 and t2=200, the result is 200; with both at or before now, it is
     * Long.MAX_VALUE.
     */
    private long pickEarliest(long now, long t1, long t2) {
        if (t1 <= now) t1 = Long.MAX_VALUE;
        if (t2 <= now) t2 = Long.MAX_VALUE;
        if (t1 < t2) {
            return t1;
        } else {
            return t2;
        }
    }

    /**
     * Returns the earliest future moment at which the rule's date or time constraints could
     * change, or Long.MAX_VALUE - 1 if there is none.
     */
    private long computeNextChange(long currentTime, Rule rule) {

        ArrayList<DayRange> dateRules = new ArrayList<DayRange>();
        ArrayList<DailyTimeRange> timeRules = new ArrayList<DailyTimeRange>();
        collectRules(rule, dateRules, timeRules);

        // get a list of candidate dates that are in the future
        // * DateRangeRule: on start date, or on end date of the range
        // * TimeOfDayRule: on start or end time today, or on start time tomorrow
        ArrayList<Calendar> candidates = new ArrayList<>();

        // check if date rules are given
        if (!dateRules.isEmpty()) {
            // Date rules: candidates are the start of the first day (00:00:00) and the end of
            // the last day (23:59:59), also with time-of-day rules, so a range that begins after
            // tomorrow is evaluated again when it begins.
            for(DayRange dRule : dateRules) {
                Calendar now = Calendar.getInstance();
                now.setTime(new Date(currentTime));
                Calendar start = startOfDay(dRule);
                Calendar end = endOfDay(dRule);

                if(start.after(now)) {
                    candidates.add(start);
                }
                if(end.after(now)) {
                    candidates.add(end);
                }
            }
        }
        // if given, time of day rules, with date rules taken into account
        if (!timeRules.isEmpty()) {
            // With time-of-day rules, candidates are also today's start, today's end and tomorrow's
            // start. Any date rules filter all candidates.
            for(DailyTimeRange tRule : timeRules) {
                Calendar now = Calendar.getInstance();
                now.setTime(new Date(currentTime));
                Calendar start = todayAtStartTime(tRule);
                Calendar end = todayAtEndTime(tRule);
                Calendar tomorrow = nextDayAtTime(tRule);

                if(start.after(now)) {
                    candidates.add(start);
                }
                if(end.after(now)) {
                    candidates.add(end);
                }
                if(tomorrow.after(now)) {
                    candidates.add(tomorrow);
                }
            }
            // given date rule(s), remove candidates that is not within the date rules
            Iterator<Calendar> it = candidates.iterator();
            while (it.hasNext()) {
                Calendar c = it.next();
                // A candidate must be covered by every date rule; one that any rule fails to cover
                // is removed.
                for (DayRange dRule : dateRules) {
                    if(!dRule.covers(c.getTime())) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        // from candidates, decide the earliest date in the future
        long t = Long.MAX_VALUE;
        for(Calendar c : candidates) {
            t = pickEarliest(currentTime, t, c.getTimeInMillis());
        }

        // Maps "no future candidate" to Long.MAX_VALUE - 1, so isExpired can tell it apart from
        // "not evaluated".
        if(t == Long.MAX_VALUE) t = 9223372036854775806L;
        return t;
    }

    static FencesChangeTracker getInstance(Context context) {
        if (instance == null) {
            instance = new FencesChangeTracker(context);
        }
        return instance;
    }

    private Calendar endOfDay(DayRange dRule) {
        Calendar endDate = Calendar.getInstance();
        // Calendar months start at 0, so 1 is subtracted from the rule's month (for example, month
        // 3 becomes index 2, March).
        endDate.set(dRule.getLastDay().getYear(), (dRule.getLastDay().getMonth() - 1), dRule.getLastDay().getDay(), 23, 59, 59);
        return endDate;
    }

    private Calendar nextDayAtTime(DailyTimeRange tRule) {
        Calendar addDate = Calendar.getInstance();
        addDate.set(Calendar.HOUR_OF_DAY, ((TimeOfDay)tRule.getStart()).getHours());
        addDate.set(Calendar.MINUTE, ((TimeOfDay)tRule.getStart()).getMinutes());
        addDate.set(Calendar.SECOND, ((TimeOfDay)tRule.getStart()).getSeconds());
        // Adds one day after setting the time, so the result is the start time on the next
        // calendar day.
        addDate.add(Calendar.DATE, 1);
        return addDate;
    }

    /**
     * Walks composite rules recursively; other rule types are ignored.
     */
    private void collectRules(Rule rule, ArrayList<DayRange> dateRules, ArrayList<DailyTimeRange> timeRules) {
        if (rule instanceof CompositeRule) {
            for (Rule r : ((CompositeRule) rule).getRules()) {
                collectRules(r, dateRules, timeRules);
            }
        } else if (rule instanceof DateRangeRule) {
            dateRules.add(((DateRangeRule) rule).getRange());
        } else if (rule instanceof TimeOfDayRule) {
            timeRules.add(((TimeOfDayRule) rule).getRange());
        }
    }

    private Calendar startOfDay(DayRange dRule) {
        Calendar startDate = Calendar.getInstance();
        // Milliseconds keep the value from Calendar.getInstance() and are not cleared.
        startDate.set(((Day)dRule.getStart()).getYear(), (((Day)dRule.getStart()).getMonth() - 1), ((Day)dRule.getStart()).getDay(), 0, 0, 0);
        return startDate;
    }

    private Calendar todayAtEndTime(DailyTimeRange tRule) {
        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.HOUR_OF_DAY,tRule.getEndTime().getHours());
        endDate.set(Calendar.MINUTE,tRule.getEndTime().getMinutes());
        endDate.set(Calendar.SECOND,tRule.getEndTime().getSeconds());
        return endDate;
    }

    private Calendar todayAtStartTime(DailyTimeRange tRule) {
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.HOUR_OF_DAY, ((TimeOfDay)tRule.getStart()).getHours());
        startDate.set(Calendar.MINUTE, ((TimeOfDay)tRule.getStart()).getMinutes());
        startDate.set(Calendar.SECOND, ((TimeOfDay)tRule.getStart()).getSeconds());
        return startDate;
    }


    void reset() {
        changeTimestamp = Long.MAX_VALUE;
    }

    /**
     * Returns whether the current change set has expired
     * @param now
     * @return
     */
    boolean isExpired(long now) {

        // Returns true whenever evaluate runs, including on the first call after a reset.
        boolean isExpired = true;

        if (changeTimestamp == Long.MAX_VALUE) {
            SessionLogger.log("TT isFencesSetChangeTimestampExpired(): not currently evaluated", "sdk", context, false, false);
            // changeTimestamp has not yet been evaluated, evaluate now
            evaluate(now);
        } else if (changeTimestamp == 9223372036854775806L) {
            SessionLogger.log("TT isFencesSetChangeTimestampExpired(): not expired yet", "sdk", context, false, false);
            // changeTimestamp has been evaluated but this value means
            // no change in fences set as the given schedule rules does not have any date/time constraint
            isExpired = false;
        } else {
            // Both branches that evaluate leave changeTimestamp recomputed for the next check.
            if (changeTimestamp > 0 && (now > changeTimestamp)) {
                SessionLogger.log("TT isFencesSetChangeTimestampExpired(): has been expired", "sdk", context, false, false);
                // changeTimestamp has been evaluated but it has passed
                // may happen when:
                // * any of the zones' expiry date/time has passed
                // * a date/time for any schedule rules(s) is defined
                evaluate(now);
            } else {
                isExpired = false;
            }
        }
        SessionLogger.log("TT isFencesSetChangeTimestampExpired(): " + isExpired + " > " + new Date(changeTimestamp), "sdk", context, false, false);
        return isExpired;
    }


    void evaluate(long currentTime) {

        // Reset first, so a null rule set leaves the state as not evaluated.
        changeTimestamp = Long.MAX_VALUE;

        if (ZoneEngine.getInstance(context).getRuleSet() != null) {
            for(Itinerary itn : ZoneEngine.getInstance(context).getRuleSet()) {
                long t = computeNextChange(currentTime, itn.getSchedule());
                // The earliest future change across all itineraries is kept.
                changeTimestamp = pickEarliest(currentTime, changeTimestamp, t);
            }

            if (!ZoneEngine.getInstance(context).getZoneExpiry().isEmpty()) {
                // for each expiry date in the map, keep the earliest one in changeTimestamp
                for (Map.Entry<String, Long> entry : ZoneEngine.getInstance(context).getZoneExpiry().entrySet()) {
                    // Zone expiry times join the same earliest-time pick, so a zone expiring
                    // sooner than any schedule change wins.
                    long expiryUnix = entry.getValue();
                    changeTimestamp = pickEarliest(currentTime, changeTimestamp, expiryUnix);
                }
            }

            // Log
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(changeTimestamp);
            String earliestDate = "";
            if (changeTimestamp == 9223372036854775806L) {
                earliestDate = "FENCES_SET_CHANGE_NOT_EXPECTED";
            } else if (changeTimestamp == Long.MAX_VALUE) {
                earliestDate = "FENCES_SET_CHANGE_NOT_EVALUATED";
            } else if (changeTimestamp > 0) {
                earliestDate = sdf.format(selectedDate.getTime());
            }
            SessionLogger.log("TT evaluateFencesChangeSetTimestamp(): result: " + earliestDate, "sdk", context, false, false);
        } else {
            SessionLogger.log("TT evaluateFencesChangeSetTimestamp(): no ruleSet to evaluate against", "sdk", context, false, false);
        }

    }
}
