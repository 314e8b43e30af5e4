/*
 * Portrait cards share this base to find an employee id, fetch card data and send it to a single
 * custom control. A subclass usually calls getEmployeeId in a lifecycle hook, queries a service,
 * and then calls either pushEmpty or pushData. Both push methods find the control through
 * getControlKey and stamp the payload with a timestamp and a localized title read from the page
 * cache. Every card opens in view status.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.pluginnew.CardUtils;

/**
 * 画像卡片插件基类
 *
 */
public abstract class AbstractPortraitCardPlugin extends AbstractFormPlugin {

    /**
     * The logger is created per instance from getClass(), so log lines are attributed to the
     * concrete card subclass rather than to this base class.
     */
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * 默认控件Key约定：customcontrolap
     */
    protected static final String DEFAULT_CONTROL_KEY = "customcontrolap";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // 设置状态为查看
        super.preOpenForm(args);
        // Setting VIEW after the superclass has run overrides whatever status the caller passed,
        // so every card opens read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    /**
     * 获取当前插件使用的控件Key
     * 子插件若控件Key与默认不同，需重写此方法
     */
    protected String getControlKey() {
        return DEFAULT_CONTROL_KEY;
    }

    /**
     * 读取employeeId
     * 优先取本页面自定义参数 "employee"，取不到时再取父页面的自定义参数
     */
    protected Long getEmployeeId() {

        Map<String, Object> selfParams = getView().getFormShowParameter().getCustomParams();

        // The page's own param takes priority even when the parent also carries an employee. The
        // value is parsed from its string form, so a Long 1001 or a String "1001" both give 1001L,
        // while a non-numeric value throws NumberFormatException.
        if (!CollectionUtils.isEmpty(selfParams) && selfParams.get("employee") != null) {
            return Long.parseLong(String.valueOf(selfParams.get("employee")));
        }
        if (getView().getParentView() != null) {
            FormShowParameter parentParam = getView().getParentView().getFormShowParameter();
            Map<String, Object> parentParams = parentParam.getCustomParams();
            if (!CollectionUtils.isEmpty(parentParams) && parentParams.get("employee") != null) {
                return Long.parseLong(String.valueOf(parentParams.get("employee")));
            }
        }
        // Null means neither this page nor its parent supplied an employee; the data cards treat
        // that as the empty state.
        return null;
    }

    /**
     * 获取控件对象
     */
    protected CustomControl getCustomControl() {
        return getControl(getControlKey());
    }

    /**
     * pushEmpty：向控件下发空数据（通知前端渲染空状态）
     * 子插件查询无数据时调用
     */
    protected void pushEmpty() {
        CustomControl control = getCustomControl();
        // If the form has no control under the key, the method returns silently and nothing is
        // sent.
        if (control == null) {
            return;
        }
        Map<String, Object> sendData = Maps.newHashMap();
        // 约定：空数据时 data.empty=true，前端据此渲染空状态
        sendData.put("empty", true);
        // The millisecond timestamp makes consecutive payloads differ even when their content is
        // identical.
        sendData.put("times", System.currentTimeMillis());
        // Push卡片标题
        String cardTitle = getCardTitle();
        if (cardTitle != null) {
            sendData.put("cardTitle", cardTitle);
        }
        control.setData(sendData);
    }

    /**
     * pushData：向控件下发业务数据
     * 数据内容由子插件构建，构建好后直接交给此方法下发
     *
     * @param data 已构建好的数据Map
     */
    protected void pushData(Map<String, Object> data) {
        CustomControl control = getCustomControl();
        if (control == null) {
            return;
        }
        // The caller's map is changed in place: times is added, and cardTitle overwrites any key
        // of the same name that the subclass already set.
        data.put("times", System.currentTimeMillis());
        // Push卡片标题
        String cardTitle = getCardTitle();
        if (cardTitle != null) {
            data.put("cardTitle", cardTitle);
        }
        control.setData(data);
    }

    /**
     * 获取卡片标题（根据用户语言）
     * 从PageCache中读取cardTitleMapEntry，解析为LocaleString，按用户语言取文本
     *
     * @return 卡片标题文本，若无则返回null
     */
    protected String getCardTitle() {
        if (getPageCache() == null) {
            return null;
        }
        // The title is not computed here. It must already sit in the page cache under
        // cardTitleMapEntry as a serialized map entry, otherwise every payload goes out without a
        // cardTitle key.
        String titleMapEntry = getPageCache().get("cardTitleMapEntry");
        if (titleMapEntry == null || titleMapEntry.isEmpty()) {
            return null;
        }
        LocaleString ls = CardUtils.getLocaleStrFromMapEntryStr(titleMapEntry);
        if (ls == null || ls.isEmpty()) {
            return null;
        }
        // 按用户语言取文本，优先当前语言，再取默认值
        String lang = RequestContext.get().getLang().name();
        // The text for the current request language is used first, with getLocaleValue as the
        // fallback. An empty result is reported as null, so the push methods leave cardTitle out.
        String title = ls.get(lang);
        if (title == null || title.isEmpty()) {
            title = ls.getLocaleValue();
        }
        return (title != null && !title.isEmpty()) ? title : null;
    }
}
