/*
 * Reads the job system's sequence, family, class and job rows so that the capability storage form
 * can narrow its job pickers level by level and back-fill the levels above picked jobs.
 */
package kd.hr.hrti.bussiness.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 职位体系查询服务
 */
public class HbjmJobApplicationService {

    /**
     * 按职位序列查询职位族
     *
     * @param jobSeqIds 职位序列id集合
     * @return 职位族（id）
     */
    public DynamicObject[] getFamilyBySeq(List<Long> jobSeqIds) {
        return new HRBaseServiceHelper("hbjm_jobfamilyhr").query("id",
                new QFilter[]{new QFilter("jobseq", "in", jobSeqIds)});
    }

    /**
     * 按职位族查询职位类
     *
     * @param jobFamilyIds 职位族id集合
     * @return 职位类（id）
     */
    public DynamicObject[] getClassByFamily(List<Long> jobFamilyIds) {
        return new HRBaseServiceHelper("hbjm_jobclasshr").query("id",
                new QFilter[]{new QFilter("jobfamily", "in", jobFamilyIds)});
    }

    /**
     * 查询职位的序列、族、类
     *
     * @param jobIds 职位id集合
     * @return 职位（id, jobseq, jobfamily, jobclass）
     */
    public DynamicObject[] getJobHrData(List<Long> jobIds) {
        return new HRBaseServiceHelper("hbjm_jobhr").query("id,jobseq,jobfamily,jobclass",
                new QFilter[]{new QFilter("id", "in", jobIds)});
    }
}
