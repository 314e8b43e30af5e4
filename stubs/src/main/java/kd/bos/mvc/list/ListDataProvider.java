/* Stand-in for the form platform, not the platform: a list's rows, queried from the store with the list's filters. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entity;
    private List<QFilter> filters = new ArrayList<>();

    /** Host side: the list's entity and its filters (live). */
    public void bind(String entity, List<QFilter> filters) {
        this.entity = entity;
        this.filters = filters;
    }

    /** Rows start to start + limit - 1 of those passing every filter, in store order, as copies of one new type. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection page = new DynamicObjectCollection(type);
        DataStore.rows(entity).stream().filter(row -> filters.stream().allMatch(f -> f == null || f.test(row)))
                .skip(Math.max(start, 0)).limit(Math.max(limit, 0)).forEach(row -> {
                    DynamicObject copy = new DynamicObject(type);
                    row.copy().toMap().forEach(copy::set);
                    page.add(copy);
                });
        return page;
    }
}
