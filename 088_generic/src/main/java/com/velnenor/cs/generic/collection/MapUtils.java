package com.velnenor.cs.generic.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides helper methods for Map related utility operations.
 */
public class MapUtils {

    /**
     * Puts a value for a key in a map that doesn't only support one value per key, but one list of values per key.
     *
     * @param aMap
     *        map
     * @param aKey
     *        key to use
     * @param aValue
     *        value to use
     */
    public static <K, V> void putInMapWithList(Map<K, List<V>> aMap, K aKey, V aValue) {
        // A key mapped to a null value is treated like a missing key and gets a fresh list.
        List<V> lList = aMap.get(aKey);
        if (lList == null) {
            lList = new ArrayList<V>();
            aMap.put(aKey, lList);
        }
        lList.add(aValue);
    }

    /**
     * Filters out all entries with keys not provided in aFilter.
     *
     * @param aMap
     *        map to filter
     * @param aFilter
     *        set of keys to filter for
     */
    public static <K, V> void filterMap(Map<K, V> aMap, Set<K> aFilter) {
        // The key set is a live view, so removing through its iterator removes the entries from
        // aMap itself; removing through aMap during the loop would instead risk
        // ConcurrentModificationException.
        Set<K> aMapKeys = aMap.keySet();
        for (Iterator<K> iter = aMapKeys.iterator(); iter.hasNext();) {
            K aKey = iter.next();
            // A null or empty filter is not special-cased: an empty filter empties the map and a
            // null filter throws.
            if (!aFilter.contains(aKey)) {
                iter.remove();
            }
        }
    }

    /**
     * Empty/static/final implementation, to avoid unintentional instantiations.
     */
    private MapUtils() {
    }
}
