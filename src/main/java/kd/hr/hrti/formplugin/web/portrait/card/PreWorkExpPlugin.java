/*
 * Copies the parent view's "employee" custom parameter into the model's employee field before data
 * binding, then switches the card to view status.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 人员画像-入职前工作经历卡片
 */
public class PreWorkExpPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if(getView().getParentView() != null){
            FormShowParameter formShowParameter = getView().getParentView().getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            if(customParams.get("employee") != null){
                // The parameter must already be a Long; this cast does not parse strings.
                long employeeId = (Long)customParams.get("employee");
                getModel().setValue("employee",employeeId);
                getView().setStatus(OperationStatus.VIEW);
                // Clearing the flag keeps the programmatic employee assignment from counting as an
                // unsaved change.
                getModel().setDataChanged(false);
            }
        }
    }
}
