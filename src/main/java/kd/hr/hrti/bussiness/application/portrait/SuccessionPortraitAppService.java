/*
 * Succession cards: the succession plans the employee is a successor in and the talent pools the
 * employee belongs to, newest first.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.Map;

/**
 * @desc 继任画像应用服务
 */
public class SuccessionPortraitAppService {

    /**
     * 继任计划
     */
    public Map<String, Object> querySuccessionPlan(Long employeeId) {
        return PortraitRows.query("hrti_successionplan", "id,name,position,readiness,plandate",
                employeeId, "plandate desc,id");
    }

    /**
     * 人才库
     */
    public Map<String, Object> queryTalentPool(Long employeeId) {
        return PortraitRows.query("hrti_talentpoolmember", "id,talentpool,joindate",
                employeeId, "joindate desc,id");
    }
}
