/*
 * Fills the reward and punishment card after data binding. It resolves the current employee id,
 * asks HrpiPortraitAppService.queryRewardPunishment for that employee's records and pushes the
 * returned map to the card. When the id is missing or the service returns null, it pushes an empty
 * result, so every path ends with exactly one push.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;

/**
 * <p>画像系统 - 奖惩记录：Plugin 只负责"路 + 交通"</p>
 *
 * <ul>
 *   <li>afterBindData → 调 Service.queryRewardPunishment() + pushData</li>
 * </ul>
 */
public class RewardPunishmentPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("RewardPunishmentPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }
        HrpiPortraitAppService service = new HrpiPortraitAppService();
        Map<String, Object> data = service.queryRewardPunishment(employeeId);
        if (data == null) {
            pushEmpty();
            return;
        }
        pushData(data);
    }
}
