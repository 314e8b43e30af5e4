/* Stand-in for the form platform, not the platform: a data row (property name -> value) of an entity type.
   Dotted paths walk references; `x_id` is the id of reference x; getLong/getString of a reference give its id. */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getPropertyDefaults().containsKey(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id") && values.containsKey(name.substring(0, name.length() - 3))) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return type.getPropertyDefaults().get(name);
    }

    /** Sets a value; `set("x_id", id)` sets reference x to an object holding only that id. */
    public void set(String name, Object value) {
        if (name.endsWith("_id") && name.length() > 3 && !values.containsKey(name)) {
            String ref = name.substring(0, name.length() - 3);
            Object old = values.get(ref);
            if (value == null || old instanceof DynamicObject && value.equals(((DynamicObject) old).getPkValue())) {
                if (value == null) {
                    values.put(ref, null);
                }
                return;
            }
            DynamicObject obj = new DynamicObject(new DynamicObjectType(ref));
            obj.set("id", value);
            values.put(ref, obj);
            return;
        }
        values.put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v == null ? null : String.valueOf(v);
    }

    /** 0 when empty. */
    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isBlank() ? 0L : Long.parseLong(v.toString().trim());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** The collection held, or a new empty one that is then held. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            v = new DynamicObjectCollection();
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    /** A plain text is returned as a LocaleString of the current language; null when empty. */
    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    /** Stub extra: the registered defaults, then the values held (a new map). */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>(type.getPropertyDefaults());
        map.putAll(values);
        return map;
    }

    /** Stub extra: a deep copy (nested objects and collections copied, same types). */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> c.values.put(k, copyValue(v)));
        return c;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection c = src instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(src.getDynamicObjectType())
                    : new DynamicObjectCollection(src.getDynamicObjectType());
            src.forEach(o -> c.add(o.copy()));
            return c;
        }
        return v;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
