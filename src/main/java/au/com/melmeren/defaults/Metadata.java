/*
 * Declares the two views of metadata: a list of entries and a map of named attributes.
 */
package au.com.melmeren.defaults;

import java.util.List;
import java.util.Map;

public interface Metadata {

    List<Object> getEntries();

    Map<String, Object> getAttributes();
}
