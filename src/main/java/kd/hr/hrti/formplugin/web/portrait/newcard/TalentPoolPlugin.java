/*
 * Populates the talent pool card after data binding. It passes the current employee id to
 * SuccessionPortraitAppService.queryTalentPool and pushes the resulting map. When no employee id
 * can be resolved, or the service returns null, the card is sent an empty result rather than being
 * left without a response.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.SuccessionPortraitAppService;

/**
 * <p>画像系统 - 人才库：Plugin 只负责"路 + 交通"</p>
 *
 * <ul>
 *   <li>afterBindData → 调 Service.queryTalentPool() + pushData</li>
 * </ul>
 */
public class TalentPoolPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("TalentPoolPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }
        SuccessionPortraitAppService service = new SuccessionPortraitAppService();
        Map<String, Object> data = service.queryTalentPool(employeeId);
        if (data == null) {
            pushEmpty();
            return;
        }
        pushData(data);
    }
}
