/*
 * Builds the in-company experience card for one employee and pushes it to the kdCompanyExp custom
 * control as a loadData payload. afterBindData takes the employee id from this form's parameters,
 * or else from the parent form's, and then calls buildKdCompanyExp. That method wraps the map
 * filled by buildData, which sets the card title from the parent page's cached card config and
 * computes tenure from the entry date. buildData then collects timeline entries from position
 * relations, job level changes and special organisation roles into one shared orbit list, which it
 * sorts by start date. The boolean returned down this chain decides whether the empty panel or the
 * data panel is shown.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;
import kd.hr.hrti.bussiness.domain.portrait.enums.InCompanyTypeEnum;

/**
 * @desc     在司经历卡片插件
 */
public class InCompanyExpPlugin extends HRDynamicFormBasePlugin {

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(InCompanyExpPlugin.class);

    /**
     * 默认标题，用于解析配置标题为空时的默认值
     */
    private final String DEFAULT_TITLE = ResManager.loadKDString("在司经历", "InCompanyExpPlugin_5",
            "hrmp-hrti-formplugin");

    /**
     * Appended straight after a start date for ranges that are still open.
     */
    private final String currentLabel = ResManager.loadKDString("至今", "InCompanyExpPlugin_0",
            "hrmp-hrti-formplugin");

    /**
     * Placed between the start and end dates of a closed range.
     */
    private final String toLabel = ResManager.loadKDString("至", "InCompanyExpPlugin_1",
            "hrmp-hrti-formplugin");

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // 获取打开本界面传递的人员参数
        final Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // 默认空白界面
        boolean empty = true;
        // This form's own parameters take precedence; the early return skips the parent lookup
        // entirely.
        if (!CollectionUtils.isEmpty(params) && !Objects.isNull(params.get("employee"))) {
            // 构建在岗经历数据
            empty = buildKdCompanyExp(params);
            // true shows emptyflex and hides dataflex, false does the reverse.
            this.getView().setVisible(empty, "emptyflex");
            this.getView().setVisible(!empty, "dataflex");
            return;
        }
        // 从父页面参数获取人员
        final FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        final Map<String, Object> customParams = parentShowParameter.getCustomParams();
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            empty = buildKdCompanyExp(customParams);
        }
        this.getView().setVisible(empty, "emptyflex");
        this.getView().setVisible(!empty, "dataflex");
    }

    /**
     * 构建在岗经历数据
     * @param customParams customParams
     * @return boolean
     */
    private boolean buildKdCompanyExp(Map<String, Object> customParams) {
        // 员工ID
        final long empId = Long.parseLong(String.valueOf(customParams.get("employee")));
        // 空表，不需要加载数据
        if (empId == 0L) {
            // Employee id 0 means a blank card, so the control is left untouched and the empty
            // panel shows.
            return true;
        }
        // 设置kdCompanyExp控件数据
        final CustomControl kdCompanyExp = this.getView().getControl("kdCompanyExp");
        // The envelope fields go to the custom control with the data map; times carries the
        // current epoch milliseconds.
        final Map<String, Object> sendData = Maps.newHashMap();
        sendData.put("code", 200);
        sendData.put("success", Boolean.TRUE);
        sendData.put("eventName", "loadData");
        sendData.put("eventStatus", "init");
        sendData.put("times", System.currentTimeMillis());

        // 构造数据
        final boolean empty = buildData(sendData, empId);
        // Only when data was built is flexpanelap hidden and the payload sent to the control.
        if (!empty) {
            this.getView().setVisible(false, "flexpanelap");
            kdCompanyExp.setData(sendData);
        }
        return empty;
    }



    /**
     * 空表时，不构建数据
     * 构建在岗经历数据
     *
     * @param sendData sendData
     * @param empId    员工ID
     * @return boolean
     */
    private boolean buildData(Map<String, Object> sendData, long empId) {
        // Collects title, startDate, year, month, day, change, promote, record, orbit and label
        // for the control.
        Map<String, Object> data = Maps.newHashMap();
        // 获取员工入职信息
        EmployeeDomainService employeeDomainService = new EmployeeDomainService();
        DynamicObject empInfo = employeeDomainService.getEmpentrel(empId);

        // 获取界面参数
        final String cache_allCardConfig = this.getView().getParentView().getPageCache()
                .get("cache_allCardConfig");
        // A missing cache entry yields an empty map, leaving title unset.
        final Map<String, String> allCardConfigMap = HRStringUtils.isEmpty(cache_allCardConfig)
                ? Maps.newHashMap()
                : SerializationUtils.fromJsonString(cache_allCardConfig, Map.class);

        if (!CollectionUtils.isEmpty(allCardConfigMap)) {
            // 针对每个卡片遍历
            allCardConfigMap.forEach((cardId, cardInfo) -> {
                final Map<String, String> cardInfoMap = SerializationUtils.fromJsonString(cardInfo, Map.class);
                final String cardFormNum = cardInfoMap.get("cardformnum");
                // Only the card whose form number is hrti_incompanyexp supplies the title; if
                // several match, the last one iterated wins.
                if (HRStringUtils.equals(cardFormNum, "hrti_incompanyexp")) {
                    // 解析卡片标题
                    data.put("title", parseCardTitle(cardInfoMap.get("cardtitle")));
                }
            });
        }

        // With no entry record the method reports empty, so the title set above is never sent.
        if (HRObjectUtils.isEmpty(empInfo)) {
            return true;
        }

        // 开始日期、从业时间
        Date startDate = (Date) empInfo.get("entrydate");
        // Measured from entry date to today in the system time zone; an entry 2 years, 1 month and
        // 4 days ago gives year 2, month 1 and day 5, since the day count is raised by one below.
        Period period = Period.between(dateToLocalDate(startDate), LocalDate.now());
        data.put("startDate", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        data.put("year", period.getYears());
        data.put("month", period.getMonths());
        data.put("day", period.getDays() + 1);

        // 轨迹
        List<Map<String, Object>> orbitList = Lists.newArrayList();


        // 构造岗位信息数据 任职记录
        buildEmpExpRecord(empId, data, orbitList);

        // 构造员工任职信息数据 晋升经历
        buildEmpJobInfoRecord(empId, data, orbitList);

        // 构造人员兼职信息数据 特色经历
        buildPersonCommWorkRecord(empId, data, orbitList);

        // 按开始日期排序轨迹，开始日期为空的排在最后
        List<Map<String, Object>> sortOrbitList = orbitList.stream().
                sorted((o1, o2) -> {
                    // Entries without a start date go last. Of equal start dates an entry with
                    // isPrimary goes before one without, and 0 is returned when both or neither
                    // have it. All other entries are ordered ascending by date.
                    if (o1.get("startDate") == null && o2.get("startDate") == null) {
                        return 0;
                    }
                    if (o1.get("startDate") == null) {
                        return 1;
                    }
                    if (o2.get("startDate") == null) {
                        return -1;
                    }
                    if (o2.get("startDate").equals(o1.get("startDate"))) {
                        return Objects.isNull(o1.get("isPrimary")) ? Objects.isNull(o2.get("isPrimary")) ? 0 : 1 : Objects.isNull(o2.get("isPrimary")) ? -1 : 0;
                    }
                    return ((Date) o1.get("startDate")).compareTo((Date) o2.get("startDate"));
                }
        ).collect(Collectors.toList());

        // The sorted copy is sent; orbitList itself keeps insertion order.
        data.put("orbit", sortOrbitList);
        data.put("label", "");

        // 组装在岗经历数据
        sendData.put("data", data);
        // false tells the caller that data is ready and the data panel should show.
        return false;
    }

    /**
     * 构建岗位信息数据 任职记录
     *
     * @param empId     员工ID
     * @param data      data
     * @param orbitList 轨迹
     */
    private void buildEmpExpRecord(long empId, Map<String, Object> data, List<Map<String, Object>> orbitList) {

        EmployeeDomainService employeeDomainService = new EmployeeDomainService();
        // 岗位信息 所有的
        DynamicObject[] queryPerExpData = employeeDomainService.queryAllEmpPosOrgRel(empId);

        List<Map<String, Object>> personExpInfo =
                Arrays.stream(queryPerExpData).map(HRDynamicObjectUtils::convertDynamicObjectToMap).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(personExpInfo)) {
            // 按任职类型过滤
            List<Long> posTypeIds = Lists.newArrayList(1010L, 1020L, 1030L, 1040L);
            List<Map<String, Object>> filterPersonExpInfo = personExpInfo.stream().
                    filter(value -> posTypeIds.contains(value.get("postype_id"))).collect(Collectors.toList());

            // 任职
            data.put("change", Math.max(filterPersonExpInfo.size() - 1, 0));

            String primaryPrefix = ResManager.loadKDString("[主]", "InCompanyExpPlugin_2",
                    "hrmp-hrti-formplugin");
            String partTimePrefix = ResManager.loadKDString("[兼]", "InCompanyExpPlugin_3",
                    "hrmp-hrti-formplugin");
            // 转换
            filterPersonExpInfo.forEach(personExp -> {
                Map<String, Object> personExpMap = Maps.newHashMap();
                // enum
                InCompanyTypeEnum inCompanyTypeEnum = InCompanyTypeEnum.getEnumByPosTypeId(personExp.get("postype_id"));
                personExpMap.put("type", inCompanyTypeEnum.getType());
                // 时间轴
                personExpMap.put("startDate", personExp.get("startdate"));

                // 岗位/职位
                String field = HRObjectUtils.isEmpty(personExp.get("position")) ? "job" : "position";
                DynamicObject aPosition = (DynamicObject) personExp.get(field);
                String strName = HRDyObjectPropUtil.getName(aPosition);
                if (inCompanyTypeEnum == InCompanyTypeEnum.PRIMARY) {
                    personExpMap.put("isPrimary", 1);
                    personExpMap.put("desc", primaryPrefix + strName);
                } else if (inCompanyTypeEnum == InCompanyTypeEnum.PART_TIME) {
                    personExpMap.put("desc", partTimePrefix + strName);
                } else {
                    personExpMap.put("desc", strName);
                }
                // 起止年月【开始日期】 ~ 【结束日期】
                String strStartDate = HRDateTimeUtils.format((Date) personExp.get("startdate"), "yyyy-MM-dd");
                Date endDate = (Date) personExp.get("enddate");
                // An end date at or beyond the system maximum date means the record is still open,
                // giving "start + currentLabel"; earlier end dates give "start + toLabel + end".
                if (HRDateTimeUtils.getSysMaxDate().compareTo(endDate) <= 0) {
                    personExpMap.put("timeRange", strStartDate + currentLabel);
                } else {
                    String strEndDate = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
                    personExpMap.put("timeRange", strStartDate + toLabel + strEndDate);
                }
                orbitList.add(personExpMap);
            });
        } else {
            // 任职
            data.put("change", 0);
        }
    }

    /**
     * 构建员工任职信息数据 晋升经历
     *
     * @param empId     员工ID
     * @param data      data
     * @param orbitList 轨迹
     */
    private void buildEmpJobInfoRecord(long empId, Map<String, Object> data, List<Map<String, Object>> orbitList) {

        EmployeeDomainService employeeDomainService = new EmployeeDomainService();
        DynamicObject[] queryPerExpData = employeeDomainService.queryAllEmpJobRel(empId);
        List<Map<String, Object>> employeeAttachInfo =
                Arrays.stream(queryPerExpData).map(HRDynamicObjectUtils::convertDynamicObjectToMap).collect(Collectors.toList());
        // At least two job rows are needed, because the earliest one is the starting level and not
        // a promotion.
        if (!CollectionUtils.isEmpty(employeeAttachInfo) && employeeAttachInfo.size() > 1) {
            // 先排序，去掉最早的一条
            List<Map<String, Object>> sortEmpAttachInfo = employeeAttachInfo.stream().
                    sorted(Comparator.comparing(map -> (Date) map.get("startdate"))).collect(Collectors.toList()).subList(1, employeeAttachInfo.size());
            // 职级变动
            data.put("promote", sortEmpAttachInfo.size());

            // 转换
            sortEmpAttachInfo.forEach(empJobInfo -> {
                Map<String, Object> empJobMap = Maps.newHashMap();
                // enum
                empJobMap.put("type", InCompanyTypeEnum.RANK_PROMOTION.getType());
                // 时间轴
                empJobMap.put("startDate", empJobInfo.get("startdate"));

                // 职级名称
                empJobMap.put("desc", HRDyObjectPropUtil.getName(empJobInfo.get("joblevel")));

                // 起止年月【开始日期】 ~ 【结束日期】
                String strStartDate = HRDateTimeUtils.format((Date) empJobInfo.get("startdate"), "yyyy-MM-dd");
                Date endDate = (Date) empJobInfo.get("enddate");
                // Same open-range rule as for positions: an end date at or beyond the system
                // maximum date shows as running until now.
                if (HRDateTimeUtils.getSysMaxDate().compareTo(endDate) <= 0) {
                    empJobMap.put("timeRange", strStartDate + currentLabel);
                } else {
                    String strEndDate = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
                    empJobMap.put("timeRange", strStartDate + toLabel + strEndDate);
                }
                orbitList.add(empJobMap);
            });
        } else {
            // 职级变动
            data.put("promote", 0);

        }
    }

    /**
     * 构建人员兼职信息数据 特色经历
     * <p>
     * [注意事项]
     * 1.特色组织角色信息以【开始日期】作为判断条件，若角色的【开始日期】不早于当前时间，则不加载；
     * 2.时间轴特色经历显示逻辑：组织与角色一一对应显示，例：“组织名称”“角色名称”；
     * （若一个特色组织多个角色，则生成多条轨迹）；
     * 3.描述逻辑：
     * a.若角色【失效日期】为空或大于当前时间，则描述为{【开始日期】~至今}；
     * b.若角色【失效日期】不为空且不大于当前时间，则描述为{【开始日期】~至【失效日期】}
     *
     * @param empId     员工ID
     * @param data      data
     * @param orbitList 轨迹
     */
    private void buildPersonCommWorkRecord(long empId, Map<String, Object> data, List<Map<String, Object>> orbitList) {
        // 人员兼职信息数据
        HrtiExternalService externalService = new HrtiExternalService();
        // 特色组织
        List<Map<String, Object>> personCommWorkRecords = externalService.getPersonCommWorkRecord(empId);
        // Each record carries commName and a roleEntry list; every qualifying role becomes its own
        // timeline entry.
        if (!CollectionUtils.isEmpty(personCommWorkRecords)) {
            // 当前时间
            Date currDate = new Date();
            // 特色经历数量
            AtomicInteger num = new AtomicInteger(0);
            // 转换
            personCommWorkRecords.forEach(personCommWork -> {
                Object commName = personCommWork.get("commName");
                List<Map<String, Object>> roleEntry = (List<Map<String, Object>>) personCommWork.get("roleEntry");
                roleEntry.forEach(roleEntryRow -> {
                    // 角色实体 开始日期【在 现在之前】
                    Date effectDate = (Date) roleEntryRow.get("effectDate");
                    // Only roles whose effectDate is strictly before now are counted and shown, so
                    // record counts these roles, not organisations.
                    if (currDate.after(effectDate)) {
                        // 数量统计
                        num.getAndIncrement();
                        Date expireDate = (Date) roleEntryRow.get("expireDate");
                        String roleName = (String) roleEntryRow.get("roleName");
                        Map<String, Object> roleMap = Maps.newHashMap();
                        // enum
                        roleMap.put("type", InCompanyTypeEnum.SPECIAL_ORG.getType());
                        // 时间轴
                        roleMap.put("startDate", effectDate);
                        // 组织名称+角色名称
                        roleMap.put("desc", commName + roleName);

                        // 起止年月【开始日期】 ~ 【结束日期】
                        String strStartDate = HRDateTimeUtils.format(effectDate, "yyyy-MM-dd");
                        // A null expireDate or one still in the future shows the role as running
                        // until now.
                        if (Objects.isNull(expireDate) || currDate.before(expireDate)) {
                            roleMap.put("timeRange", strStartDate + currentLabel);
                        } else {
                            String strEndDate = HRDateTimeUtils.format(expireDate, "yyyy-MM-dd");
                            roleMap.put("timeRange", strStartDate + toLabel + strEndDate);
                        }
                        orbitList.add(roleMap);
                    }
                });
            });
            // 特色经历
            data.put("record", num.get());
        } else {
            // 特色经历
            data.put("record", 0);
        }
    }

    /**
     * 解析card标题
     *
     * @param cardTitle cardTitle
     * @return String
     */
    private String parseCardTitle(final String cardTitle) {
        try {
            LOG.info("cardTitle:{}", cardTitle);
            // 卡片标题格式：{语言=标题,语言=标题}
            final String replaceStr = cardTitle.replaceAll(" ", "");
            final String[] titles = replaceStr.substring(1, replaceStr.length() - 1).split(",");
            final Map<String, String> collect = Arrays.stream(titles).collect(Collectors.toMap(
                    value -> value.trim().substring(0, value.indexOf("=")),
                    value -> value.trim().substring(value.indexOf("=") + 1),
                    (v1, v2) -> v1
            ));
            final String langTag = RequestContext.get().getLang().getLangTag();
            String title = collect.get(langTag);
            if (HRStringUtils.isEmpty(title)) {
                title = collect.get(langTag.replace("-", "_"));
            }
            return HRStringUtils.isEmpty(title) ? DEFAULT_TITLE : title;
        } catch (Exception exception) {
            return DEFAULT_TITLE;
        }
    }

    /**
     * Date转LocalDate
     *
     * @param startDate .
     * @return .
     */
    private LocalDate dateToLocalDate(Date startDate) {
        // The system time zone decides which calendar day the entry instant falls on, matching how
        // LocalDate.now() is compared in the tenure period.
        return startDate.toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate();
    }

    @Override
    public void preOpenForm(final PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Opens the card in view status regardless of how the caller set it.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
