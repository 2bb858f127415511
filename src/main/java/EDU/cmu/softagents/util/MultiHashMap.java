/*
 * Keeps each key's values in an ArrayList inside a HashMap.
 */
package EDU.cmu.softagents.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to a list of values.
**/
public class MultiHashMap
{
    Map map;

    public MultiHashMap() {
	map = new HashMap();
    }

    /**
     * Appends to the key's list, creating it on first use, and returns that same list, so changes
     * to it show in the map; duplicates are kept.
     */
    public List add(Object key, Object value) {
	ArrayList values = null;

	if ((values = (ArrayList)map.get(key)) == null) {
	    values = new ArrayList();
	}
	
	values.add(value);
	map.put(key, values);
	return values;
    }

    /**
     * Null for a key never added or since removed.
     */
    public List get(Object key) { return (ArrayList)map.get(key); }

    public List remove(Object key) {
      return (ArrayList) map.remove(key);
    }
}
