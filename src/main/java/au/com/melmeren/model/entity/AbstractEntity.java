package au.com.melmeren.model.entity;

import au.com.melmeren.config.data.preference.Preference;

/**
 * Abstract Entity
 */
public abstract class AbstractEntity extends Preference {

}
