/*
 * Promotion-evolution card: from the employee's job relations in date order, each change of job
 * level (level mode) or of job grade (otherwise), the first relation included.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 晋升画像应用服务
 */
public class PromotionPortraitAppService {

    private static final String FIELDS = "id,jobseq,joblevel,jobgrade,startdate,enddate";

    /**
     * 晋升演变
     *
     * @param employeeId 人员id
     * @param isLevelPromotion true 职级晋升，false 职等变化
     * @return {"list": 按开始日期升序的变化记录}
     */
    public Map<String, Object> queryPromotionEvolution(Long employeeId, boolean isLevelPromotion) {
        String key = (isLevelPromotion ? "joblevel" : "jobgrade") + "_id";
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empjobrel").query(FIELDS,
                new QFilter[]{new QFilter("employee", "=", employeeId)}, "startdate,id");
        List<Map<String, Object>> list = new ArrayList<>();
        Object last = null;
        for (DynamicObject row : rows) {
            Object current = row.get(key);
            if (current != null && !Objects.equals(current, last)) {
                list.add(PortraitRows.toMap(row, FIELDS));
                last = current;
            }
        }
        return PortraitRows.listOf(list);
    }
}
