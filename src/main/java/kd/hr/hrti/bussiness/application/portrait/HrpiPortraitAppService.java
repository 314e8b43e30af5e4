/*
 * Person-record portrait cards: education, languages and skills, patents, qualifications, projects,
 * rewards and punishments, training and work before the company, each newest first.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.List;
import java.util.Map;

/**
 * @desc 人员信息画像应用服务
 */
public class HrpiPortraitAppService {

    /**
     * 教育经历
     */
    public Map<String, Object> queryEduExperience(Long employeeId) {
        // As in every card here, rows are filtered by employee and ordered newest first, with id
        // breaking ties. The id is sent as text.
        return PortraitRows.query("hrpi_pereduexp", "id,school,major,education,degree,admissiondate,gradudate",
                employeeId, "admissiondate desc,id");
    }

    /**
     * 语言能力与专业技能：先语言，后技能
     */
    public Map<String, Object> queryLangAndSkill(Long employeeId) {
        // The language rows are fetched first; rows returns a mutable list, so the skill rows can
        // be appended to it.
        List<Map<String, Object>> list = PortraitRows.rows("hrpi_perlanguage", "id,language,languagelevel,createtime",
                employeeId, "createtime desc,id");
        // The skills are sorted on their own and follow all the languages. The two parts are not
        // interleaved by createtime.
        list.addAll(PortraitRows.rows("hrpi_rsmproskl", "id,name,familiarityid,createtime", employeeId, "createtime desc,id"));
        return PortraitRows.listOf(list);
    }

    /**
     * 专利发明
     */
    public Map<String, Object> queryPatents(Long employeeId) {
        // Only the patent name and start date are sent, ordered by start date.
        return PortraitRows.query("hrpi_rsmpatinv", "id,patentname,ptstartdate", employeeId, "ptstartdate desc,id");
    }

    /**
     * 职业资格
     */
    public Map<String, Object> queryProfessionalQual(Long employeeId) {
        // The isnofixedterm value is passed through unchanged, while gettime and expirationdate
        // are sent as yyyy-MM-dd.
        return PortraitRows.query("hrpi_perocpqual", "id,qualification,isnofixedterm,gettime,expirationdate",
                employeeId, "gettime desc,id");
    }

    /**
     * 项目经历
     */
    public Map<String, Object> queryProjectExperience(Long employeeId) {
        // role is sent as PortraitRows.plain gives it: a name if it is a reference, otherwise the
        // raw value.
        return PortraitRows.query("hrpi_rsmprojexp", "id,projectname,role,startdate,enddate",
                employeeId, "startdate desc,id");
    }

    /**
     * 奖惩记录
     */
    public Map<String, Object> queryRewardPunishment(Long employeeId) {
        // Ordered by reward or punishment date, newest first.
        return PortraitRows.query("hrpi_perrewpun", "id,rewpuntype,rewpunname,rewpundate",
                employeeId, "rewpundate desc,id");
    }

    /**
     * 培训记录
     */
    public Map<String, Object> queryTrainingRecords(Long employeeId) {
        // result is sent as stored, after plain conversion.
        return PortraitRows.query("hrpi_pertrainrecord", "id,trainname,startdate,enddate,result",
                employeeId, "startdate desc,id");
    }

    /**
     * 入职前工作经历
     */
    public Map<String, Object> queryWorkExperience(Long employeeId) {
        // Covers work before the company, ordered by start date, newest first.
        return PortraitRows.query("hrpi_preworkexp", "id,company,position,startdate,enddate",
                employeeId, "startdate desc,id");
    }
}
