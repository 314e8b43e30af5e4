/* Stand-in for the form platform, not the platform: reads common properties of a data row. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {
    /** The name (current-language text) of a row; "" when the row or its name is missing. */
    public static String getName(Object obj) {
        String name = obj instanceof DynamicObject ? ((DynamicObject) obj).getString("name") : null;
        return name == null ? "" : name;
    }
}
