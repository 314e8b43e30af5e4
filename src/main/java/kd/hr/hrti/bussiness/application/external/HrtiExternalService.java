/*
 * Reads person records kept outside the talent module for the portrait cards: an employee's
 * special-organisation (community work) records with their roles.
 */
package kd.hr.hrti.bussiness.application.external;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 外部数据服务
 */
public class HrtiExternalService {

    /**
     * 查询人员特色组织经历
     *
     * @param employeeId 人员id
     * @return 每个特色组织一条：commName，roleEntry（roleName、effectDate、expireDate）
     */
    public List<Map<String, Object>> getPersonCommWorkRecord(long employeeId) {
        // Role entries are read through the roleentry collection of each returned record, so each
        // person record carries its own roles.
        DynamicObject[] records = new HRBaseServiceHelper("hrpi_percommwork").query(
                "commname,roleentry.rolename,roleentry.effectdate,roleentry.expiredate",
                new QFilter[]{new QFilter("employee", "=", employeeId)});
        // Sized to the record count, since each record produces exactly one map.
        List<Map<String, Object>> result = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            List<Map<String, Object>> roles = new ArrayList<>();
            // A record without roles still yields a map, with an empty roleEntry list.
            for (DynamicObject role : record.getDynamicObjectCollection("roleentry")) {
                Map<String, Object> roleMap = new HashMap<>(4);
                roleMap.put("roleName", role.getString("rolename"));
                // The role dates stay Date objects here, unlike the yyyy-MM-dd text that
                // PortraitRows produces for the other cards.
                roleMap.put("effectDate", role.getDate("effectdate"));
                roleMap.put("expireDate", role.getDate("expiredate"));
                roles.add(roleMap);
            }
            Map<String, Object> recordMap = new HashMap<>(4);
            // commName goes out as plain text via getString, not as a reference name.
            recordMap.put("commName", record.getString("commname"));
            recordMap.put("roleEntry", roles);
            result.add(recordMap);
        }
        return result;
    }
}
