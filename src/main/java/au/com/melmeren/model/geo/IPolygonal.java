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
    default void enumerateVertices(IVertexHandler handler) {
        MutableHolder<Boolean> done = new MutableHolder<Boolean>(false);
        for (Point vertex : getVertices()) {
            // Done is checked after each call, so the vertex that sets it is still handled and no
            // later one is.
            handler.handleVertex(vertex, done);
            if (done.getValue()) {
                break;
            }
        }
    }

    interface IVertexHandler {

        void handleVertex(Point vertex, MutableHolder<Boolean> done);
    }
}
