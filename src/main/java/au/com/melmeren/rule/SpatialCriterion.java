/*
 * Marks a criterion whose condition is given by the spatial object it returns.
 */
package au.com.melmeren.rule;

import au.com.melmeren.model.Criterion;
import au.com.melmeren.model.geo.ISpatialObject;

/**
 * Represents a geographic criterion
 */
public interface SpatialCriterion extends Criterion {

  ISpatialObject getSpatialObject();
}
