/*
 * Drives the performance review card: once data binding finishes, it loads the current employee's
 * initial review data from ReviewResultApplicationService and pushes it to the card. If there is
 * no employee id or no data, it pushes an empty result instead. Later, a getReviewDetail custom
 * event aimed at this card's control carries JSON arguments with an activityId. That activity's
 * detail is fetched and tagged with type getReviewDetail before being pushed, so the receiver can
 * tell it apart from the initial payload.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.ReviewResultApplicationService;

/**
 * <p>画像系统 - 绩效考核：Plugin 只负责"路 + 交通"</p>
 *
 * <ul>
 *   <li>afterBindData → 调 Service.getReviewInitData() + pushData</li>
 *   <li>getReviewDetail → 调 Service + pushData（带 type）</li>
 * </ul>
 */
public class ReviewResultPlugin extends AbstractPortraitCardPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("ReviewResultPlugin: employeeId not found, skip.");
            pushEmpty();
            return;
        }
        ReviewResultApplicationService service = new ReviewResultApplicationService();
        Map<String, Object> data = service.getReviewInitData(employeeId);
        if (data == null) {
            pushEmpty();
            return;
        }
        pushData(data);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String key = e.getKey();
        String eventName = e.getEventName();

        // Custom events raised by any other control are ignored, so only this card's own control
        // can trigger a detail fetch.
        if (!HRStringUtils.equals(key, getControlKey())) {
            return;
        }

        if ("getReviewDetail".equals(eventName)) {
            handleGetReviewDetail(e);
        }
    }

    private void handleGetReviewDetail(CustomEventArgs e) {
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            return;
        }

        String eventArgs = e.getEventArgs();
        // parseObject can yield null for absent arguments, which is why params is checked before
        // activityId is read.
        JSONObject params = JSON.parseObject(eventArgs);
        Object activityId = params != null ? params.get("activityId") : null;
        if (activityId == null) {
            return;
        }

        ReviewResultApplicationService service = new ReviewResultApplicationService();
        // activityId may arrive as a JSON number or string; String.valueOf turns both into text,
        // so 1024 and "1024" reach the service as "1024".
        Map<String, Object> data = service.getReviewActivityDetail(employeeId, String.valueOf(activityId));
        // Unlike afterBindData, a null detail pushes nothing here, leaving the card's current
        // content untouched.
        if (data != null) {
            data.put("type", "getReviewDetail");
            pushData(data);
        }
    }
}
