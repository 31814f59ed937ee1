package au.com.melmeren.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a property that should be scanned by discoverers as existing.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PropertyAlias
{
	/**
	 * Must equal the property name as produced after prefix stripping to take effect.
	 */
	String name();
	@SuppressWarnings("rawtypes")
	Class type();
}
