package au.com.melmeren.model.geo;

import au.com.melmeren.beans.MutableHolder;

import java.util.List;

/**
 * A shape given by its vertices.
 */
public interface IPolygonal {

    List<Point> getVertices();

    /**
     * Hands each vertex in order to the handler until it sets done.
     */
    void enumerateVertices(IVertexHandler handler);

    interface IVertexHandler {

        void handleVertex(Point vertex, MutableHolder<Boolean> done);
    }
}
