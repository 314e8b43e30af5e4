/*
 * Shows the talent-map result of an employee's most recent review activity, and lets the user open
 * all of that employee's results in a modal form. afterBindData reads the employee id from the
 * parent view and loads the review results. It keeps every result from the activity whose record
 * has the latest actfinishdate, adds a personInfo entry to each record's gridmap_tag JSON, and
 * hands the list to the talent-map custom control. Clicking btnresult reads the same parameter
 * again and opens hrti_allinventoryresult.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ReviewResultApplicationService;

/**
 * 人像详情卡片插件
 *
 **/
public class TalentReviewPlugin extends HRDynamicFormBasePlugin {
    private static final String BTN_RESULT = "btnresult";
    private static final String CONTROL_TALENTMAP = "talentmapcontrol";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector viewBtn = this.getControl(BTN_RESULT);
        viewBtn.addClickListener(this);

    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // Starts as true, so a missing employee or an empty result set shows the empty panel.
        boolean empty = true;
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            long empId = Long.parseLong(String.valueOf(customParams.get("employee")));
            ReviewResultApplicationService reviewResultApplicationService = new ReviewResultApplicationService();
            DynamicObject[] reviewResults = reviewResultApplicationService.listReviewResult(empId, null);
            if (!HRArrayUtils.isEmpty(reviewResults)) {
                empty = false;
                // 获取人员最近的一次测评结果
                Long latestReviewActivityId = Arrays.stream(reviewResults).max(Comparator.comparing(reviewResult -> reviewResult.getDate("actfinishdate"))).get().getLong("activityid");
                // An activity can have several result records, and all of them are drawn, not only
                // the record found by max.
                List<DynamicObject> latestReviewResults = Arrays.stream(reviewResults).filter(reviewResult -> latestReviewActivityId.equals(reviewResult.getLong("activityid"))).collect(Collectors.toList());
                List<JSONObject> dataList = new ArrayList<>(16);
                for (DynamicObject latestReviewResult : latestReviewResults) {
                    String gridmap = latestReviewResult.getString("gridmap_tag");
                    // Each gridmap_tag string must parse to a JSON object. The personInfo map adds
                    // the position number and activity name next to the grid data.
                    JSONObject gridMapJson = JSONObject.parseObject(gridmap);
                    Map<String, Object> personInfoMap = new HashMap<>(16);
                    personInfoMap.put("customNumber", latestReviewResult.getString("positionnumber"));
                    personInfoMap.put("calibrationName", latestReviewResult.getString("activityname"));
                    gridMapJson.put("personInfo", personInfoMap);
                    dataList.add(gridMapJson);
                }
                CustomControl control = this.getControl(CONTROL_TALENTMAP);
                control.setData(dataList);
            }
        }
        // 设置空页面
        getView().setVisible(empty, "emptyflex");
        getView().setVisible(!empty, "dataflex");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String clickKey = source.getKey();
        if (BTN_RESULT.equals(clickKey)) {
            showAllResult();
        }
    }

    private void showAllResult() {
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // Without an employee parameter the click does nothing.
        if (CollectionUtils.isEmpty(customParams) || Objects.isNull(customParams.get("employee"))) {
            return;
        }
        long empId = Long.parseLong(String.valueOf(customParams.get("employee")));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hrti_allinventoryresult");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String,Object> map = new HashMap<>(1);
        map.put("employee",empId);
        // The modal form receives the employee id as a long under the same employee key.
        formShowParameter.setCustomParams(map);
        this.getView().showForm(formShowParameter);
    }
}
