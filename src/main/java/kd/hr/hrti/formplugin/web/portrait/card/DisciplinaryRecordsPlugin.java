/*
 * Prefills the employee field from the employee custom parameter of the parent view's show
 * parameter, then locks the form in view status. With no parent view, or no such parameter, the
 * form binds unchanged.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @desc     纪律惩戒记录
 */
public class DisciplinaryRecordsPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        if (this.getView().getParentView() != null) {
            // 获取打开本界面传来的参数
            final FormShowParameter formShowParameter = this.getView().getParentView().getFormShowParameter();
            final Map<String, Object> customParams = formShowParameter.getCustomParams();
            if (customParams.get("employee") != null) {
                // The parameter must hold a Long for this unboxing cast to succeed.
                final long employeeId = (long) customParams.get("employee");
                this.getModel().setValue("employee", employeeId);
                this.getView().setStatus(OperationStatus.VIEW);
                // Resets the dirty flag that the setValue call above raised.
                this.getModel().setDataChanged(false);
            }
        }
    }
}
