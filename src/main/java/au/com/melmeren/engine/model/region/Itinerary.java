/*
 * Groups a named, labelled sequence of triggers with a rule used as its schedule. The step list
 * starts empty, and setSteps replaces the list reference rather than copying entries. Value
 * equality and hashing look only at the steps and the schedule, so two itineraries differing only
 * in name or label count as equal.
 */
package au.com.melmeren.engine.model.region;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.rule.Rule;
import au.com.melmeren.trigger.Trigger;

import java.util.ArrayList;
import java.util.List;

public class Itinerary {

    private String name;
    private String label;
    private Rule schedule;
    private List<Trigger> steps = new ArrayList<>();

    public Rule getSchedule() {
        return schedule;
    }

    public void setSchedule(Rule schedule) {
        this.schedule = schedule;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public List<Trigger> getSteps() {
        return steps;
    }

    public void setSteps(List<Trigger> steps) {
        this.steps = steps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Itinerary)) return false;

        Itinerary itinerary = (Itinerary) o;

        // Step lists are compared through Equalities.listsEqual; a null list equals only another
        // null list.
        if (steps != null ? !Equalities.listsEqual(steps, itinerary.steps) : itinerary.steps != null) return false;
        return !(schedule != null ? !schedule.equals(itinerary.schedule) : itinerary.schedule != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, schedule first and then steps, so name and
        // label never change the bucket.
        int result = schedule != null ? schedule.hashCode() : 0;
        result = 31 * result + (steps != null ? steps.hashCode() : 0);
        return result;
    }
}
