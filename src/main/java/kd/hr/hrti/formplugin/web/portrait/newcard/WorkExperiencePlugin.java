/*
 * Fills the work experience card when data binding ends. It looks up the current employee id,
 * fetches that employee's history through HrpiPortraitAppService.queryWorkExperience and pushes
 * the map. The same empty fallback covers both a missing employee id and a null service result, so
 * the card is never left unanswered.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;

/**
 * <p>画像系统 - 工作经验：Plugin 只负责"路 + 交通"</p>
 *
 * <ul>
 *   <li>afterBindData → 调 Service.queryWorkExperience() + pushData</li>
 * </ul>
 */
public class WorkExperiencePlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("WorkExperiencePlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }
        HrpiPortraitAppService service = new HrpiPortraitAppService();
        Map<String, Object> data = service.queryWorkExperience(employeeId);
        if (data == null) {
            pushEmpty();
            return;
        }
        pushData(data);
    }
}
