/*
 * Language and skill card: after binding, it sends the map from
 * HrpiPortraitAppService.queryLangAndSkill for the resolved employee.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;

/**
 * 语言与技能卡片插件
 */
public class LangAndSkillPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("LangAndSkillPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }

        HrpiPortraitAppService service = new HrpiPortraitAppService();
        Map<String, Object> data = service.queryLangAndSkill(employeeId);

        // Only a null result or a missing employee shows the empty state; an empty but non-null
        // map still goes through pushData.
        if (data == null) {
            pushEmpty();
            return;
        }

        pushData(data);
    }
}
