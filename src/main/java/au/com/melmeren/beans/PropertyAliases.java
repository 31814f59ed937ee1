/*
 * Runtime class annotation that groups several property aliases; discovery reads each alias's name
 * and type.
 */
package au.com.melmeren.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * List of property aliases.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PropertyAliases
{
	PropertyAlias[] aliases();
}
