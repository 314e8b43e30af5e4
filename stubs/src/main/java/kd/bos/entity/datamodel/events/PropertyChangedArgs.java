/* Stand-in for the form platform, not the platform: a field value changed outside an init block. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PropertyChangedArgs extends EventObject {
    private final FieldProp property;

    public PropertyChangedArgs(Object source, String field) {
        super(source);
        this.property = new FieldProp(field);
    }

    public FieldProp getProperty() {
        return property;
    }
}
