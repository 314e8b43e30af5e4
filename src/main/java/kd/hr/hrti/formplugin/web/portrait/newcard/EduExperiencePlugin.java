/*
 * Education card: after binding, it sends the map from HrpiPortraitAppService.queryEduExperience
 * for the resolved employee.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;

/**
 * 教育经历卡片插件
 */
public class EduExperiencePlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("EduExperiencePlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }

        HrpiPortraitAppService service = new HrpiPortraitAppService();
        Map<String, Object> data = service.queryEduExperience(employeeId);

        // Only a null result or a missing employee shows the empty state; an empty but non-null
        // map still goes through pushData.
        if (data == null) {
            pushEmpty();
            return;
        }

        pushData(data);
    }
}
