/* Stand-in for the form platform, not the platform: the data of a form, field by field. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    /** false clears every field's changed mark; true marks the model changed. */
    void setDataChanged(boolean changed);

    /** Sets or clears the changed mark of one field. */
    void setDataChanged(String key, boolean changed);

    /** Whether any field still holds a changed mark. */
    boolean getDataChanged();

    DynamicObjectCollection getEntryEntity(String key);

    DynamicObject getDataEntity();

    DynamicObjectType getDataEntityType();
}
