/* Stand-in for the form platform, not the platform: permission checks answered from rows of store entity
   perm_grant (user, app, entity, permitem); only a matching row grants. */
package kd.bos.servicehelper.permission;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        QFilter f = new QFilter("user", "=", userId).and(new QFilter("app", "=", appId))
                .and(new QFilter("entity", "=", entityNum)).and(new QFilter("permitem", "=", permItemId));
        return new HRBaseServiceHelper("perm_grant").isExists(new QFilter[]{f});
    }
}
