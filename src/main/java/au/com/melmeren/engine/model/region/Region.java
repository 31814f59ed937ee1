/*
 * Models a region entity: a geometry shape, an active time period, a set of itineraries, and lists
 * of entry and exit trigger records. Iterating a Region walks its itinerary set, whose order is
 * the HashSet's and not the order of insertion. Equality first applies the Entity comparison and
 * then compares every field here, with sets and lists going through Equalities helpers.
 */
package au.com.melmeren.engine.model.region;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.trigger.TriggerRecord;
import au.com.melmeren.model.Entity;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.schedule.time.range.TimeRange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Region extends Entity implements Iterable<Itinerary>{

    private Geometry shape;

    private TimeRange period;
    private Set<Itinerary> itineraries = new HashSet<Itinerary>();

    public Region() {

    }

    /**
     * Entry and exit records start as empty lists and take part in equality alongside the other
     * fields.
     */
    private List<TriggerRecord> entries = new ArrayList<TriggerRecord>();
    private List<TriggerRecord> exits = new ArrayList<TriggerRecord>();

    public Set<Itinerary> getItineraries() {
        return itineraries;
    }

    public void setPeriod(TimeRange period) {
        this.period = period;
    }

    public void setShape(Geometry shape) {
        this.shape = shape;
    }

    public void setItineraries(Set<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }

    public TimeRange getPeriod() {
        return period;
    }

    public Geometry getShape() {
        return shape;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Region)) return false;
        // The parent Entity check runs before any field here, so regions that differ in what
        // Entity compares are unequal regardless of shape or itineraries.
        if (!super.equals(o)) return false;

        Region region = (Region) o;

        if (shape != null ? !shape.equals(region.shape) : region.shape != null) return false;
        if (period != null ? !period.equals(region.period) : region.period != null) return false;
        // Itinerary sets are compared through Equalities.setsEqual; a null set equals only another
        // null set.
        if (itineraries != null ? !Equalities.setsEqual(itineraries, region.itineraries) : region.itineraries != null)
            return false;
        if (entries != null ? !Equalities.listsEqual(entries, region.entries) : region.entries != null) return false;
        return !(exits != null ? !Equalities.listsEqual(exits, region.exits) : region.exits != null);
    }

    @Override
    public Iterator<Itinerary> iterator() {
        // Returns the live set's iterator, so a remove through it changes the region's own
        // itineraries.
        return itineraries.iterator();
    }
}
