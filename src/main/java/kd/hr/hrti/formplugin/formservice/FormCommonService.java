/*
 * Form helpers shared by the portrait cards: the hover tip that shows the text left out of a card.
 */
package kd.hr.hrti.formplugin.formservice;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @desc 表单公共服务
 */
public class FormCommonService {

    /**
     * 鼠标悬浮“更多”标签时显示其余文字；非该标签或无文字时不显示
     *
     * @param evt 提示显示前事件
     * @param key 标签标识
     * @param text 提示文字
     */
    public void showMoreLabel(BeforeShowTipsEvent evt, String key, String text) {
        if (!HRStringUtils.equals(key, ((Control) evt.getSource()).getKey()) || HRStringUtils.isEmpty(text)) {
            return;
        }
        LocaleString content = new LocaleString();
        content.setLocaleValue(text);
        Tips tips = new Tips();
        tips.setContent(content);
        tips.setType("text");
        tips.setTriggerType("hover");
        tips.setShowIcon(false);
        evt.setTips(tips);
    }
}
