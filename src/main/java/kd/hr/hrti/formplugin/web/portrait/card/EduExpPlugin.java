/*
 * Reads the employee id from the parent view's custom parameters and writes it into the employee
 * field. When an id is found it puts the education card into view status; when it is absent the
 * form binds as is.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @desc     教育经历
 */
public class EduExpPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        if (this.getView().getParentView()!=null) {
            // 获取人员id
            final FormShowParameter formShowParameter = this.getView().getParentView().getFormShowParameter();
            final Map<String, Object> customParams = formShowParameter.getCustomParams();
            if (customParams.get("employee") != null) {
                // Requires a boxed Long; any other numeric type fails this cast.
                final long employeeId = (long) customParams.get("employee");
                this.getModel().setValue("employee", employeeId);
                this.getView().setStatus(OperationStatus.VIEW);
                // The prefilled employee should not count as a user change.
                this.getModel().setDataChanged(false);
            }
        }
    }
}
