// Stand-in for the LeanFT common library (not available here): map helpers.
package com.hp.lft.common;

import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /** The value whose key equals the given key, ignoring case; null when there is none. */
    public static Object getIgnoreCase(Map<?, ?> map, String key) {
        if (map == null) {
            return null;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().toString().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
