/*
 * Narrows the portal card list in billlistap to the card ids handed over by the parent page, and
 * applies a not-in condition on the numbers of cards that are no longer offered. The ids come from
 * the parent view's page cache under filterIds as a Base64-serialized list, so the parent must
 * store them there before this list initializes.
 */
package kd.hr.hrti.formplugin.web.portrait;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.CustomCardFormListPlugin;

/**
 * @desc 卡片列表插件
 */
public class CardFormListPlugin extends CustomCardFormListPlugin {

    /**
     * 过时卡片
     */
    private static final List<String> DEPRECATED_CARD_NUMBERS = Collections.unmodifiableList(Arrays.asList(
            "hrti_qualification",
            "hrti_careerdevlopment",
            "hrti_disciplinaryrecords",
            "hrti_eduexp",
            "hrti_incompanyexp",
            "hrti_labelcloud",
            "hrti_marriageandchildinfo",
            "hrti_performancesta",
            "hrti_personalskills",
            "hrti_personinfo",
            "hrti_preworkexp",
            "hrti_professioncerrecord",
            "hrti_projectexp",
            "hrti_salarylevelview",
            "hrti_talentreview",
            "hrti_trainingexp",
            "hrti_yearattendancesta"
    ));

    /**
     * 实现自定义卡片列表
     */
    @Override
    public void initialize() {
        // 获取页面控件
        BillList billList = this.getControl("billlistap");
        // 获取过滤条件
        List<String> filterIds = (List<String>) SerializationUtils.deSerializeFromBase64(this.getView().getParentView().getPageCache().get("filterIds"));
        // 按id过滤并排除过时卡片
        final QFilter idFilter = new QFilter("id", "in", filterIds);
        idFilter.and(new QFilter("number", "not in", DEPRECATED_CARD_NUMBERS));
        // The condition is appended to the list's existing filters, so it applies on top of any
        // filters already present.
        billList.getFilterParameter().getQFilters().add(idFilter);
    }
}
