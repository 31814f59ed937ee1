package au.com.melmeren.core.geometry.segment;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.model.geo.Point;

/**
 * Called for each segment of a walk over a vertex list; setting done ends the walk.
 */
public interface SegmentVisitor {

    /**
     * Set done to true to end the walk after this segment.
     */
    void visit(Point start, Point end, MutableHolder<Boolean> done);
}
