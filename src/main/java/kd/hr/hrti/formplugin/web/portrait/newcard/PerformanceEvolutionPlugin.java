/*
 * Performance-evolution card: after binding, it sends the map from
 * PerformancePortraitAppService.queryPerformanceEvolution for the resolved employee.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.PerformancePortraitAppService;

/**
 * 绩效进化卡片插件
 */
public class PerformanceEvolutionPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("PerformanceEvolutionPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }

        PerformancePortraitAppService service = new PerformancePortraitAppService();
        Map<String, Object> data = service.queryPerformanceEvolution(employeeId);

        if (data == null) {
            pushEmpty();
            return;
        }

        // 无绩效记录时渲染空状态
        List<?> performanceList = (List<?>) data.get("performanceList");
        // Unlike the other cards, a non-null result whose performanceList is missing or empty also
        // shows the empty state. The cast requires that entry to be a List, otherwise a
        // ClassCastException is thrown.
        if (performanceList == null || performanceList.isEmpty()) {
            pushEmpty();
            return;
        }

        pushData(data);
    }
}
