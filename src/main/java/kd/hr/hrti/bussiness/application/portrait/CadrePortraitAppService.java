/*
 * Cadre portrait cards: the employee's position history and examine records, newest first.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.Map;

/**
 * @desc 干部画像应用服务
 */
public class CadrePortraitAppService {

    /**
     * 任职经历：人员的全部任职记录
     */
    public Map<String, Object> queryCadreTenure(Long employeeId) {
        return PortraitRows.query("hrpi_empposorgrel", "id,postype,position,job,adminorg,apositiontype,startdate,enddate",
                employeeId, "startdate desc,id");
    }

    /**
     * 考察记录
     */
    public Map<String, Object> queryExamineRecords(Long employeeId) {
        return PortraitRows.query("hrti_examinerecord", "id,examinetype,examinedate,conclusion",
                employeeId, "examinedate desc,id");
    }
}
