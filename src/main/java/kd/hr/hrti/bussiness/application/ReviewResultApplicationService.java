/*
 * Reads an employee's talent review results (hrti_reviewresult) for the review cards, and builds
 * the review card's data: the employee's activities and one activity's results.
 */
package kd.hr.hrti.bussiness.application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrti.bussiness.application.portrait.PortraitRows;

/**
 * @desc 盘点结果应用服务
 */
public class ReviewResultApplicationService {

    private static final String FIELDS = "id,employee,activityid,activityname,actfinishdate,gridmap_tag,positionnumber";
    private static final String RESULT_FIELDS = "id,activityid,activityname,actfinishdate,gridmap_tag,positionnumber";

    /**
     * 查询人员的盘点结果，最近完成的在前
     *
     * @param employeeId 人员id
     * @param filter 附加过滤条件，可为空
     * @return 盘点结果
     */
    public DynamicObject[] listReviewResult(long employeeId, QFilter filter) {
        QFilter empFilter = new QFilter("employee", "=", employeeId);
        return new HRBaseServiceHelper("hrti_reviewresult").query(FIELDS,
                new QFilter[]{filter == null ? empFilter : empFilter.and(filter)}, "actfinishdate desc,id");
    }

    /**
     * 盘点结果卡片初始数据：activities 人员参与的盘点活动（最近完成的在前），list 最近一次活动的结果
     *
     * @param employeeId 人员id
     * @return 初始数据
     */
    public Map<String, Object> getReviewInitData(Long employeeId) {
        Map<Object, Map<String, Object>> activities = new LinkedHashMap<>();
        for (DynamicObject row : listReviewResult(employeeId, null)) {
            activities.putIfAbsent(row.get("activityid"), PortraitRows.toMap(row, "activityid,activityname,actfinishdate"));
        }
        Map<String, Object> data = activities.isEmpty() ? PortraitRows.listOf(new ArrayList<>())
                : getReviewActivityDetail(employeeId, String.valueOf(activities.keySet().iterator().next()));
        data.put("activities", new ArrayList<>(activities.values()));
        return data;
    }

    /**
     * 人员在某盘点活动中的结果
     *
     * @param employeeId 人员id
     * @param activityId 盘点活动id
     * @return {"list": 结果}
     */
    public Map<String, Object> getReviewActivityDetail(Long employeeId, String activityId) {
        return PortraitRows.listOf(PortraitRows.toMaps(listReviewResult(employeeId,
                new QFilter("activityid", "=", activityId)), RESULT_FIELDS));
    }
}
