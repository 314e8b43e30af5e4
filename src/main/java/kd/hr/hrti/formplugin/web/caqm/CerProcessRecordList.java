/*
 * Lists certificate process records, keeping only enabled rows whose cerresult or appealresult is
 * "10", and returns at most three rows per fetch.
 */
package kd.hr.hrti.formplugin.web.caqm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;

/**
 * 证书流程记录
 *
 * @desc 证书流程记录列表
 */
public final class CerProcessRecordList extends HRCoreBaseList {

    /**
     * 设置列表数据源，每次最多取3条数据
     *
     * @param args 系统参数
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // The requested limit is ignored; start still follows paging, but each call asks
                // for exactly 3 rows.
                return super.getData(start, 3);
            }
        });
    }

    /**
     * 设置过滤条件
     *
     * @param e 界面控件已填充的参数，默认可以继续在QFilter里添加固定的过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        QFilter isEnableFilter = new QFilter("isenable", "=", "1");
        QFilter cerResultFilter = new QFilter("cerresult", "=", "10");
        QFilter appealResultFilter = new QFilter("appealresult", "=", "10");
        // Builds isenable = "1" AND (cerresult = "10" OR appealresult = "10") and adds it after
        // the base class has filled its own filters.
        e.getQFilters().add(isEnableFilter.and(cerResultFilter.or(appealResultFilter)));
    }
}
