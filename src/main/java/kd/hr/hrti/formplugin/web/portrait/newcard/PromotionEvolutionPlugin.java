/*
 * Promotion-evolution card: after binding, it sends the map from
 * PromotionPortraitAppService.queryPromotionEvolution for the resolved employee, in a mode chosen
 * by the hosting form.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.PromotionPortraitAppService;

/**
 * 晋升进化卡片插件
 *
 * 表单标识为 hrti_joblevelpromotion 时按职级晋升模式查询，否则按非职级模式查询
 */
public class PromotionEvolutionPlugin extends AbstractPortraitCardPlugin {

    private static final String FORM_ID_LEVEL = "hrti_joblevelpromotion";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("PromotionEvolutionPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }

        // 判断晋升模式：是否为职级晋升表单
        boolean isLevelPromotion = FORM_ID_LEVEL.equals(getView().getFormShowParameter().getFormId());

        // The mode depends only on the form id this plugin runs under: hrti_joblevelpromotion
        // gives true and any other id gives false, so one class serves both forms.
        PromotionPortraitAppService service = new PromotionPortraitAppService();
        // 传入晋升模式参数
        Map<String, Object> data = service.queryPromotionEvolution(
                employeeId, isLevelPromotion);

        // Only a null result or a missing employee shows the empty state.
        if (data == null) {
            pushEmpty();
            return;
        }

        pushData(data);
    }
}
