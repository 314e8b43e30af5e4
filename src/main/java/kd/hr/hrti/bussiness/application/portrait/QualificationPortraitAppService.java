/*
 * Job-qualification card: the employee's certifications that passed (certification or appeal) and
 * are enabled and in force today, newest first.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 任职资格画像应用服务
 */
public class QualificationPortraitAppService {

    /**
     * Both the select list and the keys of the sent maps.
     */
    private static final String FIELDS = "id,qualification,enabledate,disenabledate";

    /**
     * 任职资格：认证或申诉通过、已启用且在有效期内
     */
    public Map<String, Object> queryQualificationData(Long employeeId) {
        // now is read once, so every row is checked against the same instant.
        Date now = new Date();
        // The employee, the enabled flag and a passing status are matched in the store. Either
        // cerresult or appealresult may carry the passing code, "10".
        DynamicObject[] rows = new HRBaseServiceHelper("hrti_certification").query(FIELDS, new QFilter[]{
            new QFilter("employee", "=", employeeId), new QFilter("isenable", "=", "1"),
            new QFilter("cerresult", "=", "10").or(new QFilter("appealresult", "=", "10"))}, "enabledate desc,id");
        // Validity is checked in memory. A row counts when enabledate is empty or not after now,
        // and disenabledate is empty or after now. So a disenabledate equal to now excludes the
        // row, and a start equal to now keeps it.
        DynamicObject[] inForce = Arrays.stream(rows)
                .filter(row -> (row.getDate("enabledate") == null || !row.getDate("enabledate").after(now))
                        && (row.getDate("disenabledate") == null || row.getDate("disenabledate").after(now)))
                .toArray(DynamicObject[]::new);
        return PortraitRows.listOf(PortraitRows.toMaps(inForce, FIELDS));
    }
}
