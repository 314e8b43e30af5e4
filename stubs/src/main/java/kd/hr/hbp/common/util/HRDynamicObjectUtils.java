/* Stand-in for the form platform, not the platform: data row conversions. */
package kd.hr.hbp.common.util;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Property name -> value (references stay DynamicObjects, and x_id holds the id of reference x). */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        Map<String, Object> map = obj.toMap();
        obj.toMap().forEach((k, v) -> {
            if (v instanceof DynamicObject) {
                map.putIfAbsent(k + "_id", ((DynamicObject) v).getPkValue());
            }
        });
        return map;
    }
}
