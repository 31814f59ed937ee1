/*
 * Tests Equalities' deep comparison of maps, sets and lists, equals and hashCode agreement on
 * several model classes, and BeanProperty.discover's handling of ViewRestricted view lists. The
 * zone helper builds maps holding a number, a set and a list of lists, so comparisons reach nested
 * levels.
 */
package au.com.melmeren.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.application.model.action.EmptyAction;
import au.com.melmeren.application.model.action.SettingsAction;
import au.com.melmeren.application.model.action.UrlAction;
import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.geo.PositionSample;
import au.com.melmeren.application.model.geometry.Vector3;
import au.com.melmeren.model.entity.key.CompositeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class EqualitiesTest {

    /**
     * Each call builds fresh collections, so equality can never come from shared instances; radius
     * is an Object so Integer and Double values can be compared.
     */
    private static Map<String, Object> zone(Object radius, String... tags) {
        Map<String, Object> zone = new HashMap<>();
        zone.put("radius", radius);
        zone.put("tags", new HashSet<>(Arrays.asList(tags)));
        zone.put("points", Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4)));
        return zone;
    }

    @Test
    public void nestedCollectionsCompareByValue() {
        // Radius 50 against 50.0 and tags in a different order still compare equal: numbers by
        // value across Integer and Double, sets regardless of order.
        assertTrue(Equalities.deepEqualsValue(zone(50, "a", "b"), zone(50.0, "b", "a")));
        assertFalse(Equalities.deepEqualsValue(zone(50, "a", "b"), zone(51, "a", "b")));
        assertFalse(Equalities.deepEqualsValue(zone(50, "a", "b"), zone(50, "a", "c")));
        assertFalse(Equalities.mapsEqual(zone(50, "a"), null));
        assertTrue(Equalities.setsEqual(null, null));
        // Unlike sets, lists are order-sensitive: [1, 2] differs from [2, 1].
        assertFalse(Equalities.listsEqual(Arrays.asList(1, 2), Arrays.asList(2, 1)));
    }

    @Test
    public void selfContainingListsEndTheRecursion() {
        List<Object> left = new ArrayList<>();
        left.add(left);
        List<Object> right = new ArrayList<>();
        right.add(right);
        assertTrue(Equalities.listsEqual(left, right));
    }

    /**
     * Equal objects must hash alike, or they misbehave as HashMap keys or HashSet members.
     */
    private static void assertEqualAndHashAlike(Object a, Object b) {
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void equalModelObjectsHashAlike() {
        CheckInAction early = new CheckInAction();
        early.setTimestamp(new Date(1000100));
        CheckInAction late = new CheckInAction();
        late.setTimestamp(new Date(1000900));
        // The timestamps are 800 ms apart, both inside second 1000 since the epoch, yet must
        // compare equal with equal hashes.
        assertEqualAndHashAlike(early, late);

        PositionSample first = new PositionSample();
        first.setTime(new Date(1000100));
        first.setPositionAccuracy(5);
        PositionSample second = new PositionSample();
        second.setTime(new Date(1000900));
        second.setPositionAccuracy(20);
        // Times 800 ms apart and accuracies of 5 and 20 still count as equal samples.
        assertEqualAndHashAlike(first, second);

        assertEqualAndHashAlike(new Vector3(1, 2, 3), new Vector3(1, 2, 3));
        CompositeKey key = new CompositeKey();
        key.setValue("k");
        CompositeKey sameKey = new CompositeKey();
        sameKey.setValue("k");
        assertEqualAndHashAlike(key, sameKey);

        SettingsAction settings = new SettingsAction();
        settings.setZoneName("radius");
        settings.setLabel("a");
        SettingsAction sameSettings = new SettingsAction();
        sameSettings.setZoneName("radius");
        sameSettings.setLabel("b");
        // Labels "a" and "b" differ under the same zone name, so the label must stay out of both
        // equals and hashCode.
        assertEqualAndHashAlike(settings, sameSettings);
        EmptyAction empty = new EmptyAction();
        empty.setLabel("a");
        // A labelled action must equal one with no label set.
        assertEqualAndHashAlike(empty, new EmptyAction());

        // An unset url must appear as ":url=null" in toString.
        assertTrue(new UrlAction().toString().contains(":url=null"));
    }

    /** Getters restricted to the same views, listed in either order. */
    public static class Restricted {
        /**
         * The two getters differ only in the order of their views.
         */
        @ViewRestricted(views = {"api", "web"})
        public String getSorted() {
            return "";
        }

        @ViewRestricted(views = {"web", "api"})
        public String getUnsorted() {
            return "";
        }
    }

    @Test
    public void viewsAreFoundInAnyOrder() {
        Set<String> names = new HashSet<>();
        // Discovers the properties of Restricted visible in the "api" view.
        for (BeanProperty<Restricted, ?> property : BeanProperty.discover(Restricted.class, null, Object.class, "api")) {
            names.add(property.getName());
        }
        // Passes when both properties are found or neither is, so a view's place in the annotation
        // list must not change the result.
        assertEquals(names.contains("sorted"), names.contains("unsorted"));
    }
}
