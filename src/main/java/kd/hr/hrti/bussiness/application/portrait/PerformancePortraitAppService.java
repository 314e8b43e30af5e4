/*
 * Performance-evolution card: the employee's performance results in date order.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.Map;

/**
 * @desc 绩效画像应用服务
 */
public class PerformancePortraitAppService {

    /**
     * 绩效演变：按考核结束日期升序，performanceList 与 list 同为该列表
     */
    public Map<String, Object> queryPerformanceEvolution(Long employeeId) {
        Map<String, Object> data = PortraitRows.query("hrti_perfresult", "id,period,result,perfdate",
                employeeId, "perfdate,id");
        data.put("performanceList", data.get("list"));
        return data;
    }
}
