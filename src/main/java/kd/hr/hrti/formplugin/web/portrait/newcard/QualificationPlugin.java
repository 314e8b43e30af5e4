/*
 * Job qualification card: after binding, it sends the map from
 * QualificationPortraitAppService.queryQualificationData for the resolved employee.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.QualificationPortraitAppService;

/**
 * 任职资格卡片插件
 */
public class QualificationPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("QualificationPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }

        QualificationPortraitAppService service = new QualificationPortraitAppService();
        Map<String, Object> data = service.queryQualificationData(employeeId);

        // Only a null result or a missing employee shows the empty state; an empty but non-null
        // map still goes through pushData.
        if (data == null) {
            pushEmpty();
            return;
        }

        pushData(data);
    }
}
