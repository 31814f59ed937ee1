package au.com.melmeren.beans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EqualitiesTest {

    private static Map<String, Object> zone(Object radius, String... tags) {
        Map<String, Object> zone = new HashMap<>();
        zone.put("radius", radius);
        zone.put("tags", new HashSet<>(Arrays.asList(tags)));
        zone.put("points", Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4)));
        return zone;
    }

    @Test
    public void nestedCollectionsCompareByValue() {
        assertTrue(Equalities.deepEqualsValue(zone(50, "a", "b"), zone(50.0, "b", "a")));
        assertFalse(Equalities.deepEqualsValue(zone(50, "a", "b"), zone(51, "a", "b")));
        assertFalse(Equalities.deepEqualsValue(zone(50, "a", "b"), zone(50, "a", "c")));
        assertFalse(Equalities.mapsEqual(zone(50, "a"), null));
        assertTrue(Equalities.setsEqual(null, null));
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
}
