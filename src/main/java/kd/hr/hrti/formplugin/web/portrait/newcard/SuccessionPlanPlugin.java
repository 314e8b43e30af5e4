/*
 * Loads the succession plan card once binding completes. The employee id from the card base class
 * goes to SuccessionPortraitAppService.querySuccessionPlan, and the map that comes back is pushed
 * as the card's data. A missing employee id and a null result both fall back to pushEmpty, so the
 * card still receives a reply.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.SuccessionPortraitAppService;

/**
 * <p>画像系统 - 接班人计划：Plugin 只负责"路 + 交通"</p>
 *
 * <ul>
 *   <li>afterBindData → 调 Service.querySuccessionPlan() + pushData</li>
 * </ul>
 */
public class SuccessionPlanPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("SuccessionPlanPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }
        SuccessionPortraitAppService service = new SuccessionPortraitAppService();
        Map<String, Object> data = service.querySuccessionPlan(employeeId);
        if (data == null) {
            pushEmpty();
            return;
        }
        pushData(data);
    }
}
