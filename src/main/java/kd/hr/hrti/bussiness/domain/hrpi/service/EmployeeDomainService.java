/*
 * Reads an employee's person records (hrpi_*) for the portrait cards and the comparison page: the
 * card fields of the person card, person attachments, the entry record and the position and job
 * relations.
 */
package kd.hr.hrti.bussiness.domain.hrpi.service;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @desc 人员领域服务
 */
public class EmployeeDomainService {

    /**
     * employee is selected so that byEmployee can key the relations by employee id.
     */
    private static final String POS_ORG_REL_FIELDS = "employee,postype,position,job,adminorg,apositiontype,startdate,enddate";
    private static final String JOB_REL_FIELDS = "employee,jobseq,joblevel,jobgrade,startdate,enddate";
    /**
     * The postype value that marks a primary position relation. getCardField and
     * ComparisonDataFacade.queryIncumbentEmpIds both filter on it.
     */
    public static final long PRIMARY_POS_TYPE = 1010L;

    /**
     * 查询人员卡片字段：基本信息、年龄，当前主任职的岗位/职位、组织，当前职级信息
     *
     * @param employeeIds 人员id集合
     * @return 人员id -> 卡片字段，按传入顺序；无此人员时不含其键
     */
    public Map<Long, Map<String, Object>> getCardField(List<Long> employeeIds) {
        // A LinkedHashMap keeps the caller's id order; EmpBaseInfoAppService and
        // ComparisonDataFacade look entries up by id.
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        // A null or empty id list returns an empty map without touching the store.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        // Three queries serve the whole id list, whatever its size: employees, current primary
        // position relations and current job relations.
        Map<Long, DynamicObject> employees = byEmployee(new HRBaseServiceHelper("hrpi_employee").query(
                "id,number,name,gender,birthday,headsculpture,phone,peremail",
                new QFilter[]{new QFilter("id", "in", employeeIds)}), "id");
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        // Ordered by startdate descending, so byEmployee keeps the current primary relation with
        // the latest start for each employee.
        Map<Long, DynamicObject> posRels = byEmployee(queryCurrentRel("hrpi_empposorgrel", POS_ORG_REL_FIELDS, "startdate desc,id", employeeFilter,
                new QFilter("postype", "=", PRIMARY_POS_TYPE)), "employee");
        // No postype filter here. The job relation with the latest start among those in force
        // today wins.
        Map<Long, DynamicObject> jobRels = byEmployee(queryCurrentRel("hrpi_empjobrel", JOB_REL_FIELDS, "startdate desc,id", employeeFilter),
                "employee");
        for (Long employeeId : employeeIds) {
            DynamicObject employee = employees.get(employeeId);
            // Ids with no hrpi_employee row get no key, and callers then see a missing card.
            if (employee == null) {
                continue;
            }
            // References are stored twice: the id under the _id key and the name under the bare
            // key.
            Map<String, Object> fields = new HashMap<>(32);
            fields.put("id", employeeId);
            fields.put("number", employee.getString("number"));
            fields.put("name", employee.getString("name"));
            fields.put("gender_id", refId(employee, "gender"));
            fields.put("gender", refName(employee, "gender"));
            fields.put("headsculpture", employee.getString("headsculpture"));
            fields.put("phone", employee.getString("phone"));
            fields.put("peremail", employee.getString("peremail"));
            Date birthday = employee.getDate("birthday");
            // Period.between counts only whole years in the system default zone, so someone one
            // day short of a birthday still has the lower age.
            fields.put("age", birthday == null ? null
                    : Period.between(birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears());
            DynamicObject posRel = posRels.get(employeeId);
            // Without a current primary relation the organisation, position and job keys are
            // absent, not null.
            if (posRel != null) {
                fields.put("apositiontype", posRel.getString("apositiontype"));
                fields.put("adminorg_id", refId(posRel, "adminorg"));
                fields.put("adminorg", refName(posRel, "adminorg"));
                fields.put("position_id", refId(posRel, "position"));
                fields.put("position", refName(posRel, "position"));
                fields.put("job_id", refId(posRel, "job"));
                fields.put("job", refName(posRel, "job"));
            }
            DynamicObject jobRel = jobRels.get(employeeId);
            if (jobRel != null) {
                fields.put("jobseq", refName(jobRel, "jobseq"));
                fields.put("joblevel", refName(jobRel, "joblevel"));
                fields.put("jobgrade", refName(jobRel, "jobgrade"));
                // jobstartdate stays a Date; PortraitRows.plain formats it when a panel sends it.
                fields.put("jobstartdate", jobRel.getDate("startdate"));
            }
            result.put(employeeId, fields);
        }
        return result;
    }

    /**
     * 查询人员附表记录
     *
     * @param entity 附表实体
     * @param fields 查询字段
     * @param filter 过滤条件
     * @return 记录
     */
    public DynamicObject[] listPersonAttachs(String entity, String fields, QFilter filter) {
        // Only the one filter given is applied, and no order is requested.
        return new HRBaseServiceHelper(entity).query(fields, new QFilter[]{filter});
    }

    /**
     * 查询人员入职记录（最近一次入职）
     *
     * @param employeeId 人员id
     * @return 入职记录（entrydate），无则为空
     */
    public DynamicObject getEmpentrel(long employeeId) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empentrel").query("employee,entrydate",
                new QFilter[]{new QFilter("employee", "=", employeeId)}, "entrydate desc");
        // Ordered by entry date descending, so the first row is the latest entry. Without rows the
        // result is null.
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 查询人员全部任职经历，按开始日期
     *
     * @param employeeId 人员id
     * @return 任职经历
     */
    public DynamicObject[] queryAllEmpPosOrgRel(long employeeId) {
        // Covers all relations, past and current, ordered oldest first.
        return new HRBaseServiceHelper("hrpi_empposorgrel").query(POS_ORG_REL_FIELDS,
                new QFilter[]{new QFilter("employee", "=", employeeId)}, "startdate,id");
    }

    /**
     * 查询人员全部职级记录，按开始日期
     *
     * @param employeeId 人员id
     * @return 职级记录
     */
    public DynamicObject[] queryAllEmpJobRel(long employeeId) {
        // Ordered oldest first, by start date, then id.
        return new HRBaseServiceHelper("hrpi_empjobrel").query(JOB_REL_FIELDS,
                new QFilter[]{new QFilter("employee", "=", employeeId)}, "startdate,id");
    }

    /**
     * 查询今天生效的任职或职级记录
     *
     * @param entity hrpi_empposorgrel 或 hrpi_empjobrel
     * @param fields 查询字段
     * @param orderBy 排序
     * @param filters 附加过滤条件
     * @return 生效中的记录
     */
    public DynamicObject[] queryCurrentRel(String entity, String fields, String orderBy, QFilter... filters) {
        Date now = new Date();
        // The filters are copied into an ArrayList because Arrays.asList has a fixed size and
        // cannot take the two date filters.
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        // The start is compared with the current instant, including the time of day.
        all.add(new QFilter("startdate", "<=", now));
        // The end is compared with now passed through HRDateTimeUtils.truncateDate, not with the
        // full instant used for the start.
        all.add(new QFilter("enddate", ">=", HRDateTimeUtils.truncateDate(now)));
        return new HRBaseServiceHelper(entity).query(fields, all.toArray(new QFilter[0]), orderBy);
    }

    private static Map<Long, DynamicObject> byEmployee(DynamicObject[] rows, String key) {
        Map<Long, DynamicObject> map = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            // putIfAbsent keeps the first row per key, so the caller's query order decides which
            // row wins.
            map.putIfAbsent(row.getLong(key), row);
        }
        return map;
    }

    private static Long refId(DynamicObject row, String key) {
        // A missing reference gives null instead of throwing.
        DynamicObject ref = row.getDynamicObject(key);
        return ref == null ? null : ref.getLong("id");
    }

    private static String refName(DynamicObject row, String key) {
        // A missing reference gives a null name.
        DynamicObject ref = row.getDynamicObject(key);
        return ref == null ? null : ref.getString("name");
    }
}
