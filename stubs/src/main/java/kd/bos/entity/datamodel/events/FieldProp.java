/* Stand-in for the form platform, not the platform: the field an event is about. */
package kd.bos.entity.datamodel.events;

public class FieldProp {
    private final String name;

    public FieldProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
