/*
 * Groups Itinerary values under keys compared by reference, so equal but distinct key objects keep
 * separate lists. getValues on an unknown key returns a fresh empty list that is not stored, so
 * adding to it leaves the map unchanged; duplicate values are kept.
 */
package au.com.melmeren.point.net.engine.b;

import au.com.melmeren.engine.model.region.Itinerary;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class IdentityMultiMap {

    private IdentityHashMap<Object, ArrayList<Itinerary> > map = new IdentityHashMap<>();

    public ArrayList<Itinerary> getValues(Object key){
        ArrayList<Itinerary> values = this.map.get(key);

        if (values==null){
            return new ArrayList<>();
        }
        return values;
    }

    public void addValue(Object key, Itinerary value){
        ArrayList<Itinerary> values = this.map.get(key);

        if(values==null){
            values = new ArrayList<>();
        }

        values.add(value);

        this.map.put(key, values);
    }

}
