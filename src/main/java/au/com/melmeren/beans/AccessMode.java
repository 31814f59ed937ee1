/*
 * Names the two ways a bean property can be used and offers fixed, unmodifiable sets of them.
 */
package au.com.melmeren.beans;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Bean property access mode, can be read, write or both.
 */
public enum AccessMode {

    Read, 
    Write;

    public static final Set<AccessMode> READ_ONLY = Collections.unmodifiableSet(EnumSet.of(Read));
    public static final Set<AccessMode> WRITE_ONLY = Collections.unmodifiableSet(EnumSet.of(Write));
    public static final Set<AccessMode> ALL = Collections.unmodifiableSet(EnumSet.allOf(AccessMode.class));
    /**
     * Empty set: any property's modes contain it, so no property is filtered out.
     */
    static final Set<AccessMode> NONE = Collections.unmodifiableSet(EnumSet.noneOf(AccessMode.class));
}
