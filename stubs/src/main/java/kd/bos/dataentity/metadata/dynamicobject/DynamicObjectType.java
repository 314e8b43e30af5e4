/* Stand-in for the form platform, not the platform: the type of a DynamicObject (entity name and registered properties). */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds a property; objects of this type without a value for it read its default. */
    public void registerProperty(String propName, Class<?> type, Object defaultValue, boolean nullable) {
        defaults.put(propName, defaultValue);
    }

    /** Stub extra: registered property names with their defaults (live). */
    public Map<String, Object> getPropertyDefaults() {
        return defaults;
    }
}
