/*
 * An instantiable, final ReferenceEntity that adds no state or behaviour.
 */
package au.com.melmeren.model.entity;

public final class ConcreteReferenceEntity extends ReferenceEntity {

}
