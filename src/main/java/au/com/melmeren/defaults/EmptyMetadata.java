/*
 * Supplies a Metadata with no attributes and no entries, building a new mutable collection on
 * every call.
 */
package au.com.melmeren.defaults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyMetadata implements Metadata {

    @Override
    public Map<String, Object> getAttributes() {
        return new HashMap<String, Object>();
    }

    @Override
    public List<Object> getEntries() {
        return new ArrayList<Object>();
    }
}
