/*
 * Patent card: after binding, it sends the map from HrpiPortraitAppService.queryPatents for the
 * resolved employee.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;

/**
 * 专利成果卡片插件
 */
public class PatentPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("PatentPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }

        HrpiPortraitAppService service = new HrpiPortraitAppService();
        Map<String, Object> data = service.queryPatents(employeeId);

        // Only a null result or a missing employee shows the empty state; an empty but non-null
        // map still goes through pushData.
        if (data == null) {
            pushEmpty();
            return;
        }

        pushData(data);
    }
}
