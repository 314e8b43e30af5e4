/*
 * Builds the talent comparison panels: each panel is {"list": [{"employeeId": "<id>", ...}]} in the
 * order of the ids given, from the card fields of EmployeeDomainService and the portrait services;
 * plus the job profile (a position or job and one page of its incumbents).
 */
package kd.hr.hrti.bussiness.application.comparison;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrti.bussiness.application.ReviewResultApplicationService;
import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;
import kd.hr.hrti.bussiness.application.portrait.LabelPortraitAppService;
import kd.hr.hrti.bussiness.application.portrait.PerformancePortraitAppService;
import kd.hr.hrti.bussiness.application.portrait.PortraitRows;
import kd.hr.hrti.bussiness.application.portrait.QualificationPortraitAppService;
import kd.hr.hrti.bussiness.application.portrait.SuccessionPortraitAppService;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

/**
 * 人才对比数据组装门面
 */
public class ComparisonDataFacade {

    /**
     * Columns copied from each position relation into the career-history panel. The domain query
     * also selects employee and apositiontype, but only these six become keys of each entry.
     */
    private static final String POS_ORG_REL_FIELDS = "postype,position,job,adminorg,startdate,enddate";
    /**
     * Review-result columns for the inventory panel. They are a subset of what
     * ReviewResultApplicationService.listReviewResult selects, so the employee and id columns are
     * left out of each entry.
     */
    private static final String REVIEW_FIELDS = "activityid,activityname,actfinishdate,positionnumber,gridmap_tag";
    /**
     * Card keys shared by the employee strip and the job-profile incumbent list, so both show the
     * same person fields in the same key order.
     */
    private static final String[] PERSON_KEYS = {"name", "number", "headsculpture", "adminorg", "position", "job"};

    /**
     * These services are created once per facade and reused by every builder. The other portrait
     * services are created inside the builder that needs them.
     */
    private final EmployeeDomainService employeeDomainService = new EmployeeDomainService();
    private final HrpiPortraitAppService hrpiService = new HrpiPortraitAppService();
    private final SuccessionPortraitAppService successionService = new SuccessionPortraitAppService();

    /** 当前员工上下文：员工id及其卡片字段 */
    private List<Long> contextIds = Collections.emptyList();
    /**
     * Filled by prepareEmployeeContext and emptied by clearEmployeeContext. cardPanel reads it
     * only when every requested id is in contextIds; otherwise, including outside a prepared
     * context, the builder queries the card fields afresh.
     */
    private Map<Long, Map<String, Object>> cardFields = Collections.emptyMap();

    /**
     * 加载职位
     */
    public DynamicObject loadPosition(long positionId) {
        // Loads the whole position record by its id; buildJobProfileData later reads only id,
        // number and name from it.
        return new HRBaseServiceHelper("hbpm_positionhr").loadSingle(positionId);
    }

    /**
     * 加载岗位
     */
    public DynamicObject loadJob(long jobId) {
        // Loads the whole job record by its id, in the same way as loadPosition.
        return new HRBaseServiceHelper("hbjm_jobhr").loadSingle(jobId);
    }

    /**
     * 任职人员：当前主任职在该职位（type=position）或岗位（type=job）的员工，按任职开始日期
     */
    public List<Long> queryIncumbentEmpIds(String type, long id) {
        // Only relations in force today with the primary postype count. Any type other than "job",
        // null included, filters by position. Rows come back ordered by startdate, then id.
        DynamicObject[] rows = employeeDomainService.queryCurrentRel("hrpi_empposorgrel", "employee", "startdate,id",
            new QFilter("job".equals(type) ? "job" : "position", "=", id),
            new QFilter("postype", "=", EmployeeDomainService.PRIMARY_POS_TYPE));
        // distinct keeps the first row per employee. Someone with two current relations to the
        // same subject therefore appears once, at the place of the earliest start.
        return Arrays.stream(rows).map(row -> row.getLong("employee")).distinct().collect(Collectors.toList());
    }

    /**
     * 预备员工数据上下文：一次加载这些员工的卡片字段
     */
    public void prepareEmployeeContext(List<Long> employeeIds) {
        // The card fields are loaded before the ids are stored. The list is copied, so later
        // changes to the caller's list do not alter the context.
        cardFields = employeeDomainService.getCardField(employeeIds);
        contextIds = new ArrayList<>(employeeIds);
    }

    /**
     * 清理员工数据上下文
     */
    public void clearEmployeeContext() {
        // With both fields reset, every later cardPanel call queries card fields afresh until the
        // next prepare.
        cardFields = Collections.emptyMap();
        contextIds = Collections.emptyList();
    }

    /** 抬头 */
    public Map<String, Object> buildHeaderTitleData(List<Long> employeeIds) {
        return cardPanel(employeeIds, "name", "number", "headsculpture");
    }

    /** 对比人员条 */
    public Map<String, Object> buildEmployeeEditData(List<Long> employeeIds) {
        return cardPanel(employeeIds, PERSON_KEYS);
    }

    /** 基本信息 */
    public Map<String, Object> buildBasicInfoData(List<Long> employeeIds) {
        // Keys an employee's card lacks, such as position when there is no current primary
        // relation, come out as null in the item.
        return cardPanel(employeeIds, "name", "number", "gender", "age", "adminorg", "apositiontype", "position", "job");
    }

    /** 职级职等（当前职级记录） */
    public Map<String, Object> buildRankGradeData(List<Long> employeeIds) {
        // jobstartdate is held as a Date in the card fields and is sent as yyyy-MM-dd through
        // PortraitRows.plain.
        return cardPanel(employeeIds, "jobseq", "joblevel", "jobgrade", "jobstartdate");
    }

    /** 教育经历 */
    public Map<String, Object> buildEducationData(List<Long> employeeIds) {
        return perEmployee(employeeIds, hrpiService::queryEduExperience);
    }

    /** 任职经历 */
    public Map<String, Object> buildEmpPosOrgRelData(List<Long> employeeIds) {
        // Each entry holds all of that employee's position relations, oldest first. This costs one
        // store query per employee.
        return perEmployee(employeeIds, id -> PortraitRows.listOf(
                PortraitRows.toMaps(employeeDomainService.queryAllEmpPosOrgRel(id), POS_ORG_REL_FIELDS)));
    }

    /** 绩效 */
    public Map<String, Object> buildPerformanceData(List<Long> employeeIds) {
        PerformancePortraitAppService service = new PerformancePortraitAppService();
        // Only the list entry of the performance result is kept. Rewrapping it drops the duplicate
        // performanceList key.
        return perEmployee(employeeIds, id -> PortraitRows.listOf(
                (List<?>) service.queryPerformanceEvolution(id).get("list")));
    }

    /** 人才标签 */
    public Map<String, Object> buildTalentTagData(List<Long> employeeIds) {
        LabelPortraitAppService service = new LabelPortraitAppService();
        // Each employee's labels go under list, ordered by label group, then id.
        return perEmployee(employeeIds, id -> PortraitRows.listOf(service.listEmployeeLabels(id)));
    }

    /** 人才盘点 */
    public Map<String, Object> buildTalentInventoryData(List<Long> employeeIds) {
        ReviewResultApplicationService service = new ReviewResultApplicationService();
        // No extra filter is passed, so every review result of the employee is sent, newest finish
        // date first.
        return perEmployee(employeeIds, id -> PortraitRows.listOf(
                PortraitRows.toMaps(service.listReviewResult(id, null), REVIEW_FIELDS)));
    }

    /** 后备人才库 */
    public Map<String, Object> buildReservePoolData(List<Long> employeeIds) {
        return perEmployee(employeeIds, successionService::queryTalentPool);
    }

    /** 继任计划 */
    public Map<String, Object> buildSuccessionPlanData(List<Long> employeeIds) {
        return perEmployee(employeeIds, successionService::querySuccessionPlan);
    }

    /** 项目经历 */
    public Map<String, Object> buildProjectExperienceData(List<Long> employeeIds) {
        return perEmployee(employeeIds, hrpiService::queryProjectExperience);
    }

    /** 任职资格 */
    public Map<String, Object> buildQualificationData(List<Long> employeeIds) {
        // The method reference binds one new QualificationPortraitAppService, which then serves
        // every employee of this call.
        return perEmployee(employeeIds, new QualificationPortraitAppService()::queryQualificationData);
    }

    /** 专利 */
    public Map<String, Object> buildPatentData(List<Long> employeeIds) {
        return perEmployee(employeeIds, hrpiService::queryPatents);
    }

    /**
     * 岗位画像：主体（职位/岗位）与一页任职人员，页码钳制在 1..总页数
     */
    public Map<String, Object> buildJobProfileData(DynamicObject subject, String type, List<Long> empIds,
                                                   int page, int pageSize) {
        int total = empIds.size();
        // The page is clamped to 1..pages, with at least one page; pageSize is a divisor here, so
        // it must be at least 1. Example: 25 ids with pageSize 10 give 3 pages, so a request for
        // page 5 becomes 3. With 0 ids there is 1 page and current is 1.
        int current = Math.min(Math.max(page, 1), Math.max(1, (total + pageSize - 1) / pageSize));
        // Both bounds are capped at total, so the view is never out of range. The 25-id example on
        // page 3 takes ids 20 to 24; with no ids the view is empty.
        List<Long> pageIds = empIds.subList(Math.min(total, (current - 1) * pageSize), Math.min(total, current * pageSize));
        Map<String, Object> data = new HashMap<>(16);
        data.put("type", type);
        data.put("id", subject.getString("id"));
        data.put("number", subject.getString("number"));
        data.put("name", subject.getString("name"));
        data.put("page", current);
        data.put("pageSize", pageSize);
        data.put("total", total);
        // Card fields for the page are always queried here, bypassing the prepared context. Only
        // the list of the resulting panel is kept.
        data.put("list", cardPanel(employeeDomainService.getCardField(pageIds), pageIds, PERSON_KEYS).get("list"));
        // times carries the build time in epoch milliseconds.
        data.put("times", System.currentTimeMillis());
        return data;
    }

    private Map<String, Object> cardPanel(List<Long> employeeIds, String... keys) {
        // The cached cards are used only if every requested id was prepared. One missing id makes
        // the whole call query all requested ids again.
        Map<Long, Map<String, Object>> cards = contextIds.containsAll(employeeIds) ? cardFields
                : employeeDomainService.getCardField(employeeIds);
        return cardPanel(cards, employeeIds, keys);
    }

    /** 卡片字段面板：取 keys 并转为下发形式 */
    private Map<String, Object> cardPanel(Map<Long, Map<String, Object>> cards, List<Long> employeeIds, String... keys) {
        return perEmployee(employeeIds, id -> {
            // An id absent from the cards still yields an item, with every key null, so list
            // positions keep matching the requested ids.
            Map<String, Object> fields = cards.getOrDefault(id, Collections.emptyMap());
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : keys) {
                // References become their name, dates become yyyy-MM-dd, and locale strings become
                // the current language's text.
                item.put(key, PortraitRows.plain(fields.get(key)));
            }
            return item;
        });
    }

    /** 按员工顺序组装 {"list": [{"employeeId": id, ...source(id)}]} */
    private Map<String, Object> perEmployee(List<Long> employeeIds, Function<Long, Map<String, Object>> source) {
        List<Map<String, Object>> list = new ArrayList<>(employeeIds.size());
        for (Long id : employeeIds) {
            Map<String, Object> item = new LinkedHashMap<>();
            // employeeId is sent as text and is the first key of each item. When the source
            // returns null, only this key is sent.
            item.put("employeeId", String.valueOf(id));
            Map<String, Object> data = source.apply(id);
            if (data != null) {
                // The source's keys follow employeeId in the source's own iteration order.
                item.putAll(data);
            }
            list.add(item);
        }
        return PortraitRows.listOf(list);
    }
}
