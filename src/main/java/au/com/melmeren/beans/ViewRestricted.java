package au.com.melmeren.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Associates an accessor method with a view or a list of views.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ViewRestricted {
	/**
	 * Blank view with no views means the method counts as visible in every view.
	 */
	String view() default "";
	/**
	 * Views in any order.
	 */
	String[] views() default {};
}
