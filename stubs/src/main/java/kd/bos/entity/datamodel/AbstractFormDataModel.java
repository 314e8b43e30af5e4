/* Stand-in for the form platform, not the platform: the form model. Fields declared as base-data controls hold
   store rows, multi base-data fields rows with `fbasedataid`; a change marks its field as changed (init blocks
   included) and fires propertyChanged outside beginInit/endInit. */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.host.DataStore;
import kd.bos.host.HostRunner;
import kd.bos.orm.query.QFilter;

public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObject data;
    private final Set<String> ready = new HashSet<>();
    private final Set<String> changed = new HashSet<>();
    private int init;

    protected AbstractFormDataModel(DynamicObject data) {
        this.data = data;
    }

    /** The control declared for a field, or null. */
    protected abstract Control control(String key);

    /** A plugin changed what a field shows. */
    protected abstract void shown(String key, String text);

    /** A field changed outside an init block. */
    protected abstract void propertyChanged(String key);

    @Override
    public Object getValue(String key) {
        Control c = control(key);
        if (c instanceof EntryGrid) {
            return data.getDynamicObjectCollection(key);
        }
        if (c instanceof BasedataEdit && ready.add(key)) {
            data.set(key, convert(c, data.get(key)));
        }
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        put(key, value, true);
    }

    /** Host side: sets a field; byPlugin makes it a change shown to the user. */
    public void put(String key, Object value, boolean byPlugin) {
        String old = HostRunner.text(getValue(key));
        Object v = convert(control(key), value);
        String text = HostRunner.text(v);
        if (old.equals(text)) {
            return;
        }
        data.set(key, v);
        changed.add(key);
        if (byPlugin) {
            shown(key, text);
        }
        if (init == 0) {
            propertyChanged(key);
        }
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        changed.clear();
        if (dataChanged) {
            changed.add("");
        }
    }

    @Override
    public void setDataChanged(String key, boolean dataChanged) {
        if (dataChanged) {
            changed.add(key);
        } else {
            changed.remove(key);
        }
    }

    @Override
    public boolean getDataChanged() {
        return !changed.isEmpty();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return data.getDynamicObjectCollection(key);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDataEntityType();
    }

    public void beginInit() {
        init++;
    }

    public void endInit() {
        init--;
    }

    public void deleteEntryData(String key) {
        DynamicObjectCollection rows = getEntryEntity(key);
        if (!rows.isEmpty()) {
            rows.clear();
            entryChanged(key, rows);
        }
    }

    public void batchCreateNewEntryRow(String key, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(key);
        Control grid = control(key);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            for (int i = 0; i < setter.getFields().size(); i++) {
                String field = setter.getFields().get(i);
                Control c = grid instanceof Container ? ((Container) grid).getItems().stream()
                        .filter(x -> field.equals(x.getKey())).findFirst().orElse(null) : null;
                row.set(field, convert(c, i < values.length ? values[i] : null));
            }
            rows.add(row);
        }
        if (!setter.getRows().isEmpty()) {
            entryChanged(key, rows);
        }
    }

    private void entryChanged(String key, DynamicObjectCollection rows) {
        changed.add(key);
        shown(key, HostRunner.text(rows));
    }

    /** A field value as its control holds it: base data as store rows (by id), multi base data as rows with fbasedataid. */
    private static Object convert(Control c, Object value) {
        if (c instanceof MulBasedataEdit) {
            MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(new DynamicObjectType(c.getKey()));
            for (Object x : items(value)) {
                DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                row.set("fbasedataid", reference(c.getEntity(), x instanceof DynamicObject && ((DynamicObject) x)
                        .containsProperty("fbasedataid") ? ((DynamicObject) x).get("fbasedataid_id") : x));
                rows.add(row);
            }
            return rows;
        }
        return c instanceof BasedataEdit && value != null ? reference(c.getEntity(), value) : value;
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? Collections.emptyList() : List.of(value);
    }

    /** The store row of the entity with this id (a copy), else an object holding only the id. */
    private static DynamicObject reference(String entity, Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof String && ((String) id).matches("-?\\d+")) {
            id = Long.valueOf((String) id);
        }
        QFilter byId = new QFilter("id", "=", id);
        DynamicObject row = entity == null ? null : DataStore.rows(entity).stream().filter(byId::test)
                .findFirst().map(DynamicObject::copy).orElse(null);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(Objects.toString(entity, "")));
            row.set("id", id);
        }
        return row;
    }
}
