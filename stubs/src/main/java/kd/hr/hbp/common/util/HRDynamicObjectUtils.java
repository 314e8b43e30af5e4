/* Stand-in for the form platform, not the platform: data row conversions. */
package kd.hr.hbp.common.util;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Property name -> value (references stay DynamicObjects). */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        return obj.toMap();
    }
}
