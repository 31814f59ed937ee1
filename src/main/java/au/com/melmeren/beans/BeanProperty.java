package au.com.melmeren.beans;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import au.com.melmeren.util.Strings;

/**
 * Provides access to Bean properties
 *
 * @param <TC> Bean class type
 * @param <TP> property type
 */
public class BeanProperty<TC, TP>
{
	public BeanProperty(String name, Class<TC> beanType, Class<TP> propertyType, boolean aliased) {
		this.name = name;
		this.beanType = beanType;
		this.propertyType = propertyType;
		this.aliased = aliased;
		accessors = new HashMap<AccessMode, Method>();
		alternateNames = new HashSet<String>();
	}

	private boolean valid = true;
	private String name;
	private Class<TC> beanType;
	private Class<TP> propertyType;
	private boolean aliased;
	private Map<AccessMode, Method> accessors;
	private Set<String> alternateNames;

	/**
	 * Tries prefixes in declaration order: "getX" gives "X" passed through Strings.fixCapitals
	 * with kind Getter. A bare "get" is rejected by the length check.
	 */
	private static String stripAccessorPrefix(String name, MutableHolder<AccessorKind> outKind)
	{
		for (AccessorKind kind : AccessorKind.copyOfValues())
		{
			String prefix = kind.getPrefix();
			if (name.startsWith(prefix) && name.length() > prefix.length())
			{
				String property = name.substring(prefix.length());
				outKind.setValue(kind);
				return Strings.fixCapitals(property);
			}
		}
		return null;
	}
	
	/**
	 * Reflects upon its type and populates a set of serialisable properties.
	 * @param type Type from which properties will be retrieved.
	 * @param properties AccessMode for associated properties
	 * @param stopType Provides an upper bound to how much of the upper inheritance hierarchy we traverse.
	 * @param view the view for which the serialisation is being performed
	 * @return a set of properties from the type.
	 */
	public static <TC> Set<BeanProperty<TC, ?>> discover(Class<TC> type, Set<AccessMode> properties, final Class<? super TC> stopType, String view) {
		// An empty requirement set means every property passes the access-mode filter.
		if (properties == null) properties = AccessMode.NONE;

		// Make a set, checking first for aliases.
		Map<String, BeanProperty<TC, ?>> propertyMap = new HashMap<>();
		Map<String, Class> aliasedTypes = new HashMap<String, Class>();
		for (Annotation a : type.getAnnotations()) {
			if (a instanceof PropertyAliases) {
				PropertyAliases pas = (PropertyAliases)a;
				for (PropertyAlias pa : pas.aliases()) {
					aliasedTypes.put(pa.name(), pa.type());
				}
			} else if (a instanceof PropertyAlias) {
				PropertyAlias pa = (PropertyAlias)a;
				aliasedTypes.put(pa.name(), pa.type());
			}
		}

		// Add fields from each class, stopping when we get to the stop type.
		Map<BeanProperty<TC, ?>,Integer> positionMap = new HashMap<>();
	    Class<? super TC> c = type; 
		while (true)
		{
			Method[] methods = c.getDeclaredMethods();
	
			for (Method m : methods)
			{
				// We're only interested in public methods.
				int modifiersMask = Modifier.PUBLIC;
				if ((m.getModifiers() & modifiersMask) == modifiersMask)
				{
					// ViewRestricted methods that match the given view are skipped.
					if (m.isAnnotationPresent(ViewRestricted.class))
					{
						ViewRestricted vr = m.getAnnotation(ViewRestricted.class);
						String vrView = vr.view();
						String[] vrViews = vr.views();
						boolean generallyVisible = Strings.isBlank(vrView) && vrViews.length == 0;

                        final boolean inView = generallyVisible ||
                                vrView.equals(view) ||
                                Arrays.asList(vrViews).contains(view);

						// Methods visible in this view are skipped; only restricted methods
						// outside it go on to register as properties.
						if (inView) continue;
					}

					// Allows invoking public methods declared on non-public classes.
					m.setAccessible(true);
	
					String name = m.getName();
					
					Class<?>[] parameterTypes = m.getParameterTypes();
					
					MutableHolder<AccessorKind> kindHolder = new MutableHolder<AccessorKind>();
					
					String propertyName = BeanProperty.stripAccessorPrefix(name, kindHolder);
					if (propertyName != null)
					{
						boolean hasAliasType = aliasedTypes.containsKey(propertyName);
						final Class aliasedType = hasAliasType ? aliasedTypes.get(propertyName) : null;

						AccessorKind kind = kindHolder.getValue();
						boolean valid = false;

						Class<?> propertyType = null;
						switch (kind)
						{
						case Getter:
						case BooleanGetter:
							propertyType = hasAliasType ? aliasedType : m.getReturnType();
							valid = (parameterTypes.length == 0);
							break;
						case Setter:
							valid = (parameterTypes.length == 1);
							propertyType = hasAliasType ? aliasedType : (valid ? parameterTypes[0] : null);
							break;
						default:
							break;
						}
						
						if (valid)
						{
							int position = m.isAnnotationPresent(Order.class) ? m.getAnnotation(Order.class).order() : 0;
							BeanProperty.register(propertyMap, positionMap, propertyName, m, kind.getAccessMode(), propertyType, type, hasAliasType, position);
						}
					}
				}
			}
			c = c.getSuperclass();
			// Subclass methods are registered first, so a superclass accessor of the same name
			// only adds to the existing property.
			if (c == null || (stopType != null && c == stopType)) break;
		}

		// Restrict set on access mode.
		List<BeanProperty<TC, ?>> accessMapped = new ArrayList<BeanProperty<TC, ?>>();
		for (BeanProperty<TC, ?> property : propertyMap.values()) {
			final Set<AccessMode> accessModes = property.getAccessModes();
			// A property is kept only if it has every requested mode, e.g. ALL needs both a getter
			// and a setter.
			if (accessModes.containsAll(properties)) {
				accessMapped.add(property);
			}
		}
		// Sort so we can generate a list.
		Collections.sort(accessMapped, new PropertyPositionComparator(positionMap));
		return new LinkedHashSet<BeanProperty<TC, ?>>(accessMapped);
	}

	private void addAccessor(AccessMode accessMode, Method m)
	{
		accessors.put(accessMode, m);
	}

	/**
	 * The first accessor seen fixes the property's type and position; later accessors must match
	 * that type exactly.
	 */
	private static<TC, TP> void register(Map<String, BeanProperty<TC, ?>> existingProperties, Map<BeanProperty<TC, ?>,Integer> positionMap, String name, Method m, AccessMode accessMode, Class<TP> toType, Class<TC> fromType, boolean aliased, int position)
	{
		if (existingProperties.containsKey(name))
		{
			BeanProperty<TC, ?> property = existingProperties.get(name);

			// We can only use a property if it has the same new type.
			if (property.getPropertyType() == toType) {
				property.addAccessor(accessMode, m);
			} else {
				// Drops the property, whose accessors disagree on its type.
				existingProperties.remove(name);
			}
		}
		else
		{
			BeanProperty<TC, TP> property = new BeanProperty<TC, TP>(name, fromType, toType, aliased);
			property.addAccessor(accessMode, m);
			existingProperties.put(name, property);
			positionMap.put(property, position);
		}
	}

	public Class<TP> getPropertyType() {
		return propertyType;
	}

	/***
	 * Reads the value of the property from the provided bean
	 * @param bean bean to read from
	 * @return the property's value
	 */
	public TP read(TC bean) {
		// Any failure, including a missing accessor, is rethrown wrapped in a RuntimeException.
		try {
			final AccessMode accessMode = AccessMode.Read;
			if (!accessors.containsKey(accessMode)) throw new AccessorNotFoundException(accessMode, this);
			Object result = accessors.get(accessMode).invoke(bean);
			return (TP)result;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the value of the property to the provided bean
	 * @param bean bean to write to
	 * @param value the value to write
	 */
	public void write(TC bean, TP value) {
		try {
			final AccessMode accessMode = AccessMode.Write;
			if (!accessors.containsKey(accessMode)) throw new AccessorNotFoundException(accessMode, this);
			accessors.get(accessMode).invoke(bean, value);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public String getName()
	{
		return name;
	}

    public EnumSet<AccessMode> getAccessModes()
    {
    	EnumSet<AccessMode> result = EnumSet.noneOf(AccessMode.class);
    	for (AccessMode mode : accessors.keySet()) {
    		result.add(mode);
    	}
		return result;
	}
}
