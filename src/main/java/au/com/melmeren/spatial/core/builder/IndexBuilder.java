package au.com.melmeren.spatial.core.builder;

/**
 * Builder of spatial indexes; the engine only creates one.
 */
public class IndexBuilder {
}
