/*
 * Exercises rules from the rule package through update(), each reading its input from a Value
 * registered under the key the engine uses, such as "Fences", "Beacons" or "Time". Tests set the
 * value, call update() and compare the result, so one rule can be driven through several instants
 * in order. The dwell test depends on that order, since its rule keeps the times its children were
 * true, and the composite test checks every operator against a table of child results.
 */
package au.com.melmeren.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.application.model.trigger.rule.BeaconTrigger;
import au.com.melmeren.application.model.trigger.rule.FenceTrigger;
import au.com.melmeren.rule.impl.CompositeRule;
import au.com.melmeren.rule.impl.DateRangeRule;
import au.com.melmeren.rule.impl.DateSetRule;
import au.com.melmeren.rule.impl.Operator;
import au.com.melmeren.rule.impl.PercentageDwellRule;
import au.com.melmeren.rule.impl.TimeOfDayRule;
import au.com.melmeren.schedule.time.range.DailyTimeRange;
import au.com.melmeren.schedule.time.range.DayRange;
import au.com.melmeren.schedule.time.range.TimeRange;
import au.com.melmeren.schedule.time.unit.Day;
import au.com.melmeren.schedule.time.unit.TimeOfDay;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Rules evaluated through update() over providers keyed as the engine attaches them. */
public class RuleEvaluationTest {

    /** Value handed to rules under their key; tests change it between updates. */
    private static final class Value<T> implements CriterionProvider<T> {
        /**
         * Not volatile or guarded: each test reads and writes it on its own thread.
         */
        T value;

        @Override
        public T get() {
            return value;
        }
    }

    private static Date at(int year, int month, int day, int hour, int minute, int second) {
        // GregorianCalendar counts months from zero, so at(2026, 3, 3, ...) is 3 March.
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
    }

    @Test
    public void fenceAndBeaconTriggersFollowTheSightings() {
        Fence fence = new Fence("f-1");
        FenceTrigger fenceTrigger = new FenceTrigger();
        fenceTrigger.setFence(fence);
        Value<Set<Fence>> fences = new Value<>();
        fenceTrigger.setCriterionProvider("Fences", fences);
        // The trigger's fence is absent from the set, so update() is false; adding an equal Fence
        // built from the same id makes it true.
        fences.value = Collections.singleton(new Fence("f-2"));
        assertFalse(fenceTrigger.update());
        fences.value = new HashSet<>(Arrays.asList(new Fence("f-2"), new Fence("f-1")));
        assertTrue(fenceTrigger.update());

        Beacon beacon = new Beacon();
        beacon.setID("b-1");
        BeaconTrigger beaconTrigger = new BeaconTrigger();
        beaconTrigger.setBeacon(beacon);
        beaconTrigger.setProximity(Proximity.Near);
        Value<Set<BeaconProximity>> beacons = new Value<>();
        beaconTrigger.setCriterionProvider("Beacons", beacons);
        for (Proximity proximity : new Proximity[] {Proximity.Far, Proximity.Near, null}) {
            BeaconProximity seen = new BeaconProximity();
            seen.setBeacon(beacon);
            seen.setProximity(proximity);
            beacons.value = Collections.singleton(seen);
            // Near is required: a Far sighting fails, while Near and a sighting with no proximity
            // both pass.
            assertEquals(proximity != Proximity.Far, beaconTrigger.update());
        }
    }

    @Test
    public void dateRulesFollowTheProvidedTime() {
        Value<Date> time = new Value<>();

        DayRange days = new DayRange();
        days.setStart(new Day(1, 3, 2026));
        days.setEnd(3);
        DateRangeRule dateRange = new DateRangeRule();
        dateRange.setRange(days);
        dateRange.setCriterionProvider("Time", time);

        TimeRange instants = new TimeRange();
        instants.setStart(at(2026, 3, 3, 10, 0, 0));
        // With the start at 10:00:00, an end of 60 seconds makes 10:01:00 the last matching
        // instant, as the first update below expects.
        instants.setEnd(60.0);
        DateSetRule dateSet = new DateSetRule();
        dateSet.setRange(instants);
        dateSet.setCriterionProvider("Time", time);

        DailyTimeRange hours = new DailyTimeRange();
        hours.setStart(new TimeOfDay(9, 0, 0));
        hours.setInterval(3600.0);
        TimeOfDayRule timeOfDay = new TimeOfDayRule();
        timeOfDay.setRange(hours);
        timeOfDay.setCriterionProvider("Time", time);

        // At 10:01 on 3 March the date rules match but the daily hours, 9:00 to 10:00, do not.
        time.value = at(2026, 3, 3, 10, 1, 0);
        assertTrue(dateRange.update());
        assertTrue(dateSet.update());
        assertFalse(timeOfDay.update());

        // A day later the day range and the one-off instant no longer match, while 10:00:00 still
        // counts as inside the daily hours.
        time.value = at(2026, 3, 4, 10, 0, 0);
        assertFalse(dateRange.update());
        assertFalse(dateSet.update());
        assertTrue(timeOfDay.update());
    }

    /** Two children, true in [0 s, 5 s] and [60 s, 65 s]; the dwell needs both within duration. */
    private static boolean dwellAfterBothWindows(long duration) {
        Value<Date> time = new Value<>();
        PercentageDwellRule dwell = new PercentageDwellRule();
        dwell.setDuration(duration);
        dwell.setPercentage(100);
        Set<Rule> children = new HashSet<>();
        // Distinct names keep both children in the set, as fixed() notes.
        for (int startSecond : new int[] {0, 60}) {
            TimeRange window = new TimeRange();
            window.setStart(new Date(startSecond * 1000L));
            window.setEnd(5.0);
            DateSetRule child = new DateSetRule();
            child.setName("from " + startSecond);
            child.setRange(window);
            child.setCriterionProvider("Time", time);
            children.add(child);
        }
        dwell.setRules(children);
        dwell.setCriterionProvider("Time", time);
        // At 0 s only the first child is true and at 6 s neither is, so the dwell stays false; at
        // 60 s the second child is true.
        for (long millis : new long[] {0, 6000}) {
            time.value = new Date(millis);
            assertFalse(dwell.update());
        }
        time.value = new Date(60000);
        return dwell.update();
    }

    @Test
    public void percentageDwellCountsOnlyHitsWithinItsDuration() {
        // With 10 s the first hit has expired (its rule turned false at 6 s): one of two.
        assertFalse(dwellAfterBothWindows(10));
        // With 120 s both hits, at 0 s and 60 s, fall within the duration, giving two of two.
        assertTrue(dwellAfterBothWindows(120));
    }

    /** A child with a fixed result, named so that children stay distinct in a set. */
    private static Rule fixed(final boolean result, String name) {
        // Its result ignores providers, so update() sees the same value every time.
        Rule rule = new Rule() {
            @Override
            protected boolean evaluate() {
                return result;
            }
        };
        rule.setName(name);
        return rule;
    }

    @Test
    public void compositeOperatorsCombineTheirChildren() {
        boolean[][] children = {{true, true}, {true, false}, {false, false}};
        // Column 0 holds the operator and columns 1 to 3 the expected results for the three child
        // pairs in order; NAND and NOR are the negations of AND and OR.
        Object[][] expected = {
                {Operator.AND, true, false, false},
                {Operator.OR, true, true, false},
                {Operator.XOR, false, true, false},
                {Operator.NAND, false, true, true},
                {Operator.NOR, false, false, true}};
        for (Object[] row : expected) {
            for (int c = 0; c < children.length; c++) {
                CompositeRule composite = new CompositeRule((Operator) row[0]);
                composite.add(fixed(children[c][0], "a"));
                composite.add(fixed(children[c][1], "b"));
                // Index c + 1 skips the operator column; the message names the operator and child
                // pair on failure.
                assertEquals(row[0] + " over " + Arrays.toString(children[c]), row[c + 1], composite.update());
            }
        }
    }
}
