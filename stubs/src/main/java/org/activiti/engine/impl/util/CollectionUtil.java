/*
 * Stand-in for the process engine's API (see README).
 */
package org.activiti.engine.impl.util;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtil {

    public static Map<String, Object> singletonMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
