/*
 * Prefills the employee field of the inventory result form from the employee custom parameter of
 * its own show parameter. When that parameter is present it also switches the view to read-only
 * status.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @desc     盘点结果
 */
public class AllInventoryResultPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // 获取打开本界面传来的参数
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams.get("employee") != null) {
            // The parameter must hold a Long; the cast unboxes it.
            final long employeeId = (long) customParams.get("employee");
            this.getModel().setValue("employee", employeeId);
            this.getView().setStatus(OperationStatus.VIEW);
            // Clearing the changed flag keeps this programmatic value from marking the model as
            // modified.
            this.getModel().setDataChanged(false);
        }
    }
}
