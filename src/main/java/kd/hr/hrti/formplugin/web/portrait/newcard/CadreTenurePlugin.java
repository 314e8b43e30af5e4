/*
 * Tenure-history card: after binding, it sends the map from
 * CadrePortraitAppService.queryCadreTenure for the resolved employee.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.CadrePortraitAppService;

/**
 * 任职经历卡片插件
 */
public class CadreTenurePlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("CadreTenurePlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }

        CadrePortraitAppService service = new CadrePortraitAppService();
        Map<String, Object> data = service.queryCadreTenure(employeeId);

        // Only a null result or a missing employee shows the empty state; an empty but non-null
        // map still goes through pushData.
        if (data == null) {
            pushEmpty();
            return;
        }

        pushData(data);
    }
}
