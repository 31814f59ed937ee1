/*
 * A final, concrete NamedStatus that adds no fields or methods.
 */
package au.com.melmeren.model.entity;

import au.com.melmeren.config.data.preference.NamedStatus;

public final class DefaultEntity extends NamedStatus {

}
