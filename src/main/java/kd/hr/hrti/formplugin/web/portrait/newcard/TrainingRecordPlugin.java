/*
 * Supplies the training record card after binding. The current employee id is passed to
 * HrpiPortraitAppService.queryTrainingRecords, and whatever map comes back is pushed to the card.
 * A missing id or a null map leads to pushEmpty instead, so the card always receives exactly one
 * push per bind.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;

/**
 * <p>画像系统 - 培训记录：Plugin 只负责"路 + 交通"</p>
 *
 * <ul>
 *   <li>afterBindData → 调 Service.queryTrainingRecords() + pushData</li>
 * </ul>
 */
public class TrainingRecordPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("TrainingRecordPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }
        HrpiPortraitAppService service = new HrpiPortraitAppService();
        Map<String, Object> data = service.queryTrainingRecords(employeeId);
        if (data == null) {
            pushEmpty();
            return;
        }
        pushData(data);
    }
}
