/*
 * Declares an empty package-private class with no fields or methods.
 */
package au.com.melmeren.point.net.engine.a;

class EngineMarker {
}
