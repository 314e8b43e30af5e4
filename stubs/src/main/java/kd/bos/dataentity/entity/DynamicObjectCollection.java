/* Stand-in for the form platform, not the platform: a list of DynamicObject rows (entries, multi base-data values, list data). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    /** The rows' type: the one given, else the first row's, else a fresh unnamed one. */
    public DynamicObjectType getDynamicObjectType() {
        if (type == null) {
            type = isEmpty() ? new DynamicObjectType("") : get(0).getDataEntityType();
        }
        return type;
    }
}
