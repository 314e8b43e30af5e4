/* Stand-in for the form platform, not the platform: remote HR services answered from store rows.
   IHRCSDataPermissionService.getDataRule(userId, appId, entity, permItem, ...): the rows of hrcs_datarule with that
   entity and permitem, each a QFilter(field, op, value), ANDed; null when none.
   IHRCSService.queryPromptIdAndContent(entity, key, dataEntity): id -> content of the rows of hrcs_prompt with that
   entity and key; null when none. */
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        String call = service + "." + method;
        if ("IHRCSDataPermissionService.getDataRule".equals(call)) {
            QFilter rule = null;
            for (DynamicObject row : rows("hrcs_datarule", "permitem", args[2], args[3])) {
                QFilter f = new QFilter(row.getString("field"), row.getString("op"), row.get("value"));
                rule = rule == null ? f : rule.and(f);
            }
            return rule;
        }
        if ("IHRCSService.queryPromptIdAndContent".equals(call)) {
            Map<Long, String> prompts = new LinkedHashMap<>();
            for (DynamicObject row : rows("hrcs_prompt", "key", args[0], args[1])) {
                prompts.put(row.getLong("id"), row.getString("content"));
            }
            return prompts.isEmpty() ? null : prompts;
        }
        throw new UnsupportedOperationException("no stand-in for " + app + " " + call);
    }

    private static DynamicObject[] rows(String store, String keyField, Object entity, Object key) {
        return new HRBaseServiceHelper(store).query("id", new QFilter[]{
                new QFilter("entity", "=", entity), new QFilter(keyField, "=", key)}, "id");
    }
}
