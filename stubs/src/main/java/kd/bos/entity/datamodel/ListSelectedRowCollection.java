/* Stand-in for the form platform, not the platform: the rows picked in a list or picker. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    public ListSelectedRowCollection(Collection<ListSelectedRow> rows) {
        super(rows);
    }
}
