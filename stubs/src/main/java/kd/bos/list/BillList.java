/* Stand-in for the form platform, not the platform: the grid of a list form and its filters. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private final FilterParameter filterParameter = new FilterParameter();

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    /** The list's filter conditions. */
    public static class FilterParameter {
        private final List<QFilter> qFilters = new ArrayList<>();

        public List<QFilter> getQFilters() {
            return qFilters;
        }
    }
}
