/* Stand-in for the form platform, not the platform: data access to one entity of the in-memory store (kd.bos.host.DataStore).
   Queries return copies of whole rows (the field list is not applied); save stores copies, replacing rows by id. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entity;

    public HRBaseServiceHelper(String entity) {
        this.entity = entity;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return matching(filters).map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    /** orderBy e.g. "startdate desc,id"; nulls sort last either way. */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        if (orderBy != null) {
            for (String part : orderBy.trim().split("\\s*,\\s*")) {
                if (part.isEmpty()) {
                    continue;
                }
                String[] w = part.split("\\s+");
                boolean desc = w.length > 1 && "desc".equalsIgnoreCase(w[1]);
                order = order.thenComparing((a, b) -> compareField(a.get(w[0]), b.get(w[0]), desc));
            }
        }
        return matching(filters).sorted(order).map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return matching(filters).findFirst().map(DynamicObject::copy).orElse(null);
    }

    /** The row with this id, or null. */
    public DynamicObject loadSingle(Object pk) {
        return queryOne(null, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public boolean isExists(QFilter[] filters) {
        return matching(filters).findAny().isPresent();
    }

    /** Inserts or replaces by id; a row without id (or id 0) gets a new Long id, set on the given object too. */
    public Object[] save(DynamicObject[] objs) {
        List<DynamicObject> rows = DataStore.rows(entity);
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            DynamicObject obj = objs[i];
            Object id = obj.getPkValue();
            if (id == null || id instanceof Number && ((Number) id).longValue() == 0L) {
                id = DataStore.newId();
                obj.set("id", id);
            }
            QFilter byId = new QFilter("id", "=", id);
            synchronized (DataStore.class) {
                rows.removeIf(byId::test);
                rows.add(obj.copy());
            }
            ids[i] = id;
        }
        return ids;
    }

    public void deleteByFilter(QFilter[] filters) {
        synchronized (DataStore.class) {
            DataStore.rows(entity).removeIf(row -> test(row, filters));
        }
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(DataStore.type(entity));
    }

    private Stream<DynamicObject> matching(QFilter[] filters) {
        List<DynamicObject> snapshot;
        synchronized (DataStore.class) {
            snapshot = new ArrayList<>(DataStore.rows(entity));
        }
        return snapshot.stream().filter(row -> test(row, filters));
    }

    private static boolean test(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int compareField(Object a, Object b, boolean desc) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        Integer c = QFilter.compare(a, b);
        c = c != null ? c : String.valueOf(a).compareTo(String.valueOf(b));
        return desc ? -c : c;
    }
}
