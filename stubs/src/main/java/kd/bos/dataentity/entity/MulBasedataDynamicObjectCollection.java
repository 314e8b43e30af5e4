/* Stand-in for the form platform, not the platform: the value of a multi base-data field (rows holding `fbasedataid`). */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(DynamicObjectType type) {
        super(type);
    }
}
