/*
 * Base-info card: the employee's card fields with the labels the employee holds under list.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.HashMap;
import java.util.Map;

import com.google.common.collect.Lists;

import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

/**
 * @desc 员工基础信息应用服务
 */
public class EmpBaseInfoAppService {

    /**
     * 员工基础信息：卡片字段 + 标签（list），无此员工时为空
     */
    public Map<String, Object> buildEmpBaseInfo(Long employeeId) {
        Map<String, Object> fields = new EmployeeDomainService().getCardField(Lists.newArrayList(employeeId)).get(employeeId);
        if (fields == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>(fields.size() + 1);
        fields.forEach((key, value) -> data.put(key, PortraitRows.plain(value)));
        data.put("list", new LabelPortraitAppService().listEmployeeLabels(employeeId));
        return data;
    }
}
