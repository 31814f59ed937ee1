/*
 * Holds a start and an end of separately typed comparable values, with value equality and a hash
 * over both. Construction goes through the setters, so subclass overrides of setEnd apply from the
 * first assignment.
 */
package au.com.melmeren.interval;

import au.com.melmeren.util.HashCodes;

public abstract class Range<TS extends Comparable<TS>, TI extends Comparable<TI>> {

    private TS start;

    private TI end;

    /**
     * Leaves both bounds null until the setters are called.
     */
    public Range() {
        // NO-OP
    }

    public Range(final TS start, final TI end) {

        setStart(start);
        setEnd(end);
    }

    public void setEnd(final TI end) {

        this.end = end;
    }

    public TS getStart() {

        return (start);
    }

    public void setStart(final TS start) {

        this.start = start;
    }

    public TI getEnd() {

        return (end);
    }


    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Any Range subclass can equal this one when the bounds match, since only the Range type
        // is checked.
        if (!(o instanceof Range)) {
            return false;
        }

        final Range that = (Range) o;

        // Two null ends match; a null end against a non-null one does not.
        if (end != null ? !end.equals(that.end) : that.end != null) {

            return (false);
        }

        if (start != null ? !start.equals(that.start) : that.start != null) {

            return (false);
        }

        return (true);
    }

    @Override
    public int hashCode() {

        // Start hash times 31 plus end hash, with 0 for a null bound; e.g. hashes 2 and 3 give 65.
        return ((start != null ? HashCodes.hash(start) : 0) * 31 + (end != null ? HashCodes.hash(end) : 0));
    }
}
