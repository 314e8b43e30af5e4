/*
 * Employee base-info card: it pushes data after binding and then answers custom events raised by
 * its own control. Tag management opens a modal labeling form whose close callback pushes the card
 * again. Talent comparison checks permission and license before opening a new tab. Each action
 * calls getEmployeeId again, so it always follows the current page or parent params.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.portrait.EmpBaseInfoAppService;

/**
 * 员工基础信息卡片插件
 */
public class EmpBaseInfoPlugin extends AbstractPortraitCardPlugin {

    /**
     * This action id links the labeling form's close callback back to this plugin; closedCallBack
     * compares against it to decide whether to refresh.
     */
    private static final String CALLBACK_TAG_MANAGE = "callback_tag_manage";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 页面加载后主动下发员工基础信息
        pushEmployeeInfo();
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);

        String key = e.getKey();
        String eventName = e.getEventName();

        // Events from any other control on the form are ignored, and unknown event names reach the
        // default branch with no effect.
        if (!HRStringUtils.equals(key, this.getControlKey())) {
            return;
        }

        switch (eventName) {
            case "getEmployeeInfo":
                pushEmployeeInfo();
                break;
            case "openTagManage":
                handleOpenTagManage();
                break;
            case "openTalentComparison":
                handleOpenTalentComparison();
                break;
            case "addToCompare":
                handleAddToCompare();
                break;
            case "downloadResume":
                handleDownloadResume();
                break;
            default:
                break;
        }
    }

    /**
     * 主动下发员工基础信息
     */
    private void pushEmployeeInfo() {
        Long employeeId = getEmployeeId();
        // Unlike the data cards, a missing employee or a null result pushes nothing here, so the
        // control keeps whatever it last showed instead of switching to the empty state.
        if (employeeId == null) {
            logger.info("EmpBaseInfoPlugin: employeeId not found in params, skip push.");
            return;
        }
        EmpBaseInfoAppService service = new EmpBaseInfoAppService();
        Map<String, Object> data = service.buildEmpBaseInfo(employeeId);
        if (data == null) {
            return;
        }
        pushData(data);
    }

    /**
     * 打开手动打标页面
     */
    private void handleOpenTagManage() {
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            return;
        }

        // 校验手动打标权限
        String appNumber = getView().getFormShowParameter().getAppId();
        // The form's app number is resolved to the app's id, which is passed to checkPermission
        // along with the current user, the entity number and the permission item.
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        Boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, "tlmg_talentfileprt",
                "5UXP28LKCD8V");
        // Without the permission, the user sees an error notification and no form is opened.
        if (!hasPerm) {
            getView().showErrorNotification(ResManager.loadKDString("您没有手动打标权限。", "EmpBaseInfoPlugin_1", "hrmp-hrti-formplugin"));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        // The employee is passed under the same "employee" key that getEmployeeId reads first, so
        // a card plugin on the opened form resolves the same employee.
        showParameter.setFormId("hrti_manuallabeling");
        // 传入员工ID
        showParameter.getCustomParams().put("employee", employeeId);
        // 模态弹窗打开
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        showParameter.setOpenStyle(openStyle);
        // 设置关闭回调，用于页面关闭后刷新卡片数据
        showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_TAG_MANAGE));
        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Only the tag-manage action triggers a fresh pushEmployeeInfo, so new labels appear on
        // the card; any other callback gets only the superclass handling.
        if (CALLBACK_TAG_MANAGE.equals(event.getActionId())) {
            // 手动打标页面关闭后刷新卡片数据，下发最新员工基础信息
            pushEmployeeInfo();
        }
    }

    /**
     * 加入对比
     */
    private void handleAddToCompare() {
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            return;
        }
        logger.info("EmpBaseInfoPlugin: addToCompare triggered for employeeId={}", employeeId);
    }

    /**
     * 人才对比：校验权限与许可后打开人才对比页面
     */
    private void handleOpenTalentComparison() {
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            return;
        }

        // 校验人才对比权限
        String appNumber = getView().getFormShowParameter().getAppId();
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        Boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, "tlmg_talentfileprt",
                "5V/Z14=0Z9L0");
        if (!hasPerm) {
            getView().showErrorNotification(ResManager.loadKDString("您没有人才对比权限。", "EmpBaseInfoPlugin_0", "hrmp-hrti-formplugin"));
            return;
        }

        // 许可数量校验，被禁止时展示许可提示页面
        String errorRootId = "3RUB3VI5B+EF";
        String errorPointKey = "tlmg_portraitlist";
        Map<String, String> result = HRCertCommonHelper.verifyCertCount(errorRootId, errorPointKey);
        // Only a FORBIDDEN infoType blocks the action; a null result or any other info type lets
        // the comparison page open.
        if (result != null && HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(result.get("infoType"))) {
            getView()
                .showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, null));
            return;
        }

        // 打开人才对比页面
        FormShowParameter param = new FormShowParameter();
        // A single id is passed as a String under employeeIds, and the page opens in a new main
        // tab rather than a modal, so no close callback is registered.
        param.setFormId("hrti_talentcomparison");
        // 传入员工ID字符串
        param.getCustomParams().put("employeeIds", String.valueOf(employeeId));

        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        param.setOpenStyle(openStyle);
        getView().showForm(param);
    }

    /**
     * 下载简历
     */
    private void handleDownloadResume() {
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            return;
        }
        logger.info("EmpBaseInfoPlugin: downloadResume triggered for employeeId={}", employeeId);
    }
}
