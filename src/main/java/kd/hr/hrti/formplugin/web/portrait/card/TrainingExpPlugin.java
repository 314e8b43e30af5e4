/*
 * Shows a training-experience card in view status for the employee passed in by the parent view.
 * beforeBindData copies the parent's employee parameter into this form's employee field, and
 * hovering over label3 shows the morelabel field's text through FormCommonService.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.formplugin.formservice.FormCommonService;

/**
 * 人像详情卡片插件
 *
 **/
public class TrainingExpPlugin extends HRDynamicFormBasePlugin implements TipsListener {

    private static final Log LOG = LogFactory.getLog(TrainingExpPlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 注册鼠标移动到标签
        Label label3 = this.getControl("label3");
        label3.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // If there is no parent view, the employee field stays empty and the hover text depends
        // only on morelabel.
        if (this.getView().getParentView() != null) {
            FormShowParameter formShowParameter = this.getView().getParentView().getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            if (customParams.get("employee") != null) {
                // The direct cast requires the parameter to be held as a Long object; any other
                // type raises ClassCastException.
                long employeeId = (long) customParams.get("employee");

                this.getModel().setValue("employee", employeeId);
                this.getView().setStatus(OperationStatus.VIEW);
                // Writing the employee field marks the model as changed. Resetting the flag keeps
                // this value from counting as a user edit.
                this.getModel().setDataChanged(false);
            }
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        //鼠标悬浮更多标签，出现更多文字信息
        FormCommonService formCommonService = new FormCommonService();
        // label3 is the only registered control, so every tip on this form shows the morelabel
        // value.
        formCommonService.showMoreLabel(evt, "label3", (String) this.getModel().getValue("morelabel"));
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.TrainingExpPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
