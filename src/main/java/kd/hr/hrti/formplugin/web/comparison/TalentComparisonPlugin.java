/*
 * Keeps an ordered list of compared employee IDs in the page cache and feeds each front-end custom
 * panel a data map built by ComparisonDataFacade. Employees arrive from Tab custom params, the
 * multi-employee F7 picker or an "insertEmployee" front-end event. Each of these paths removes
 * duplicates, caps the total at 20, prepends the new IDs to the cache, opens a facade employee
 * context, sends an "insert" command to each visible standard panel, and clears the context in a
 * finally block. "removeEmployee" and "employeeMoved" events update the cached order and broadcast
 * remove or move commands to the visible custom controls under contentflex. Choosing a position or
 * job caches its id and type, queries incumbents once per type-id signature, and pushes a paged
 * profile to jobprofile; expand icons and collapse events switch panels with their collapsed
 * counterparts.
 */
package kd.hr.hrti.formplugin.web.comparison;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.metadata.edit.MulEmployeeEdit;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.hr.hrti.bussiness.application.comparison.ComparisonDataFacade;

/**
 * 人才卡片对比插件
 * <p>
 * 职责：
 * <ul>
 *   <li>管理员工 ID 列表（入缓存）</li>
 *   <li>构建各子面板数据并推送给前端自定义控件</li>
 *   <li>处理职位/岗位选择后的岗位画像与任职人员轮播</li>
 * </ul>
 */
public class TalentComparisonPlugin extends AbstractFormPlugin
        implements AfterF7SelectListener, BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(TalentComparisonPlugin.class);

    /**
     * Field key of the multi-employee picker. It is used for listener registration, for the "not
     * in" filter in beforeF7Select, for opening the picker from the front end, and for clearing
     * the field after each pick.
     */
    private static final String FIELD_MULTI_EMPLOYEE = "multiemployee";
    /** 职位字段 Key */
    private static final String FIELD_POSITION = "position";
    /** 岗位字段 Key */
    private static final String FIELD_JOB = "job";

    /** 抬头控件 */
    private static final String CONTROL_HEADER_TITLE = "headertitle";
    /**
     * Keys of the comparison sub-panels. Each key must match a custom control key, and
     * buildDataForControl maps each one to exactly one facade builder, so adding a panel means
     * adding a key here, a case there and an entry in STANDARD_CONTROLS.
     */
    private static final String CONTROL_BASIC_INFO = "basicinfo";
    private static final String CONTROL_EDUCATION = "eduexperience";
    private static final String CONTROL_EMP_POS_ORG_REL = "empposorgrel";
    private static final String CONTROL_RANK_GRADE = "rankgrade";
    private static final String CONTROL_PERFORMANCE = "performance";
    private static final String CONTROL_TALENT_TAG = "talenttag";
    private static final String CONTROL_TALENT_INVENTORY = "talentinventory";
    private static final String CONTROL_RESERVE_POOL = "reservepool";
    private static final String CONTROL_SUCCESSION_PLAN = "successionplan";
    private static final String CONTROL_PROJECT_EXP = "projectexperience";
    private static final String CONTROL_QUALIFICATION = "qualification";
    private static final String CONTROL_PATENT = "patent";
    private static final String CONTROL_EMPLOYEE_EDIT = "employeeedit";
    /** 岗位画像轮播面板 */
    private static final String CONTROL_JOB_PROFILE = "jobprofile";
    /** 岗位画像收起折叠面板 */
    private static final String PANEL_JOB_PROFILE_COLLAPSE = "jobprofilecollapse";
    /** 展开岗位画像的向量图标 */
    private static final String VECTOR_EXPAND_JOB_PROFILE = "iconright";
    /** 快捷定位面板 Key */
    private static final String CONTROL_QUICK_POSITIONING = "quickpositioning";

    /** 快捷定位收起折叠面板 */
    private static final String PANEL_QUICK_POSITIONING_COLLAPSE = "quickpositioningcollapse";

    /** 展开快捷定位的向量图标 */
    private static final String VECTOR_EXPAND_QUICK_POSITIONING = "iconleft";

    /** contentflex Container Key */
    private static final String PANEL_CONTENT_FLEX = "contentflex";

    /** 快捷定位面板中需要排除的控件 Key */
    private static final List<String> EXCLUDED_FROM_NAV = new ArrayList<>();
    static {
        // These three keys are dropped from the quick-positioning items even when they are
        // children of contentflex. Every other child still needs a non-empty metadata name before
        // it appears as a navigation item.
        EXCLUDED_FROM_NAV.add(CONTROL_HEADER_TITLE);
        EXCLUDED_FROM_NAV.add(CONTROL_EMPLOYEE_EDIT);
        EXCLUDED_FROM_NAV.add(CONTROL_QUICK_POSITIONING);
    }

    /**
     * 所有标准子面板控件 Key（不含 jobprofile）
     */
    private static final String[] STANDARD_CONTROLS = {CONTROL_HEADER_TITLE, CONTROL_EMPLOYEE_EDIT,
            CONTROL_BASIC_INFO, CONTROL_EDUCATION, CONTROL_EMP_POS_ORG_REL, CONTROL_RANK_GRADE,
            CONTROL_PERFORMANCE, CONTROL_TALENT_TAG, CONTROL_TALENT_INVENTORY, CONTROL_RESERVE_POOL,
            CONTROL_SUCCESSION_PLAN, CONTROL_PROJECT_EXP, CONTROL_QUALIFICATION, CONTROL_PATENT};

    /** 数据组装门面，封装各组件的数据组装逻辑，供本类直接复用。 */
    private final ComparisonDataFacade dataBuilder = new ComparisonDataFacade();

    /** 页面缓存 key：当前已选员工 ID 列表（JSON 字符串） */
    private static final String CACHE_EMPLOYEE_IDS = "currentEmployeeIds";
    /** 页面缓存 key：记录当前已选职位 ID */
    private static final String CACHE_POSITION_ID = "currentPositionId";
    /** 页面缓存 key：记录当前已选岗位 ID */
    private static final String CACHE_JOB_ID = "currentJobId";
    /** 页面缓存 key：最后一次轮播的 selectType（position/job） */
    private static final String CACHE_LAST_TYPE = "lastJobProfileType";
    /** 页面缓存 key：任职人员轮播当前页码 */
    private static final String CACHE_INCUMBENT_PAGE = "incumbentPage";
    /** 页面缓存 key：当前轮播命中的任职人员 id 列表（JSON） */
    private static final String CACHE_INCUMBENT_IDS = "incumbentEmpIds";
    /** 页面缓存 key：用以判定职位/岗位是否变更的签名（type-id），变更时重新查询 */
    private static final String CACHE_INCUMBENT_SIGN = "incumbentSign";
    /** 任职人员轮播每页条数（固定 10） */
    private static final int INCUMBENT_PAGE_SIZE = 10;

    /** 员工选择最大数量限制 */
    private static final int MAX_EMPLOYEE_COUNT = 20;

    /**
     * Metadata id passed to MetadataDao.readRuntimeMeta to read control names for navigation
     * labels. If the read fails or returns null, the name map stays empty and no navigation items
     * are pushed.
     */
    private static final String FORM_METADATA_ID = "5T0U+87GNQV1";

    /**
     * 获取当前已选的员工 ID 列表
     *
     * @return 员工 ID 列表（有序）
     */
    private List<Long> getCurrentEmployeeIds() {
        // The cache stores IDs as a JSON array of strings, and this method parses each one back
        // with Long.parseLong. A missing or empty entry yields a new empty mutable list, so
        // callers can add to or remove from the result directly and then write it back.
        String json = getPageCache().get(CACHE_EMPLOYEE_IDS);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // A non-numeric element would raise NumberFormatException from the loop below; nothing in
        // this method catches it.
        List<String> strList = (List<String>) SerializationUtils.fromJsonString(json, List.class);
        List<Long> result = new ArrayList<>(strList.size());
        for (String s : strList) {
            result.add(Long.parseLong(s));
        }
        return result;
    }

    /**
     * 将员工 ID 列表存入页面缓存
     *
     * @param employeeIds 员工 ID 列表
     */
    private void setCurrentEmployeeIds(List<Long> employeeIds) {
        // Mirrors getCurrentEmployeeIds and keeps list order, e.g. [3, 1, 2] is stored as
        // ["3","1","2"]. Every change to the compared set is written back through this method
        // before commands go to the front end.
        List<String> strList = employeeIds.stream()
                .map(String::valueOf)
                .collect(Collectors.toList());
        getPageCache().put(CACHE_EMPLOYEE_IDS, SerializationUtils.toJsonString(strList));
    }

    /**
     * 页面加载完成后：推送快捷定位导航面板数据，并从 Tab 页传入的 customParams 加载员工
     */
    @Override
    public void afterBindData(EventObject e) {
        // The order here matters: both collapsed panels are hidden first, then the navigation is
        // pushed, and only then are employees and a position or job loaded from the Tab
        // parameters, so the expanded panels are the visible ones when data arrives.
        super.afterBindData(e);
        // 隐藏两个折叠面板，展开时按逻辑切换
        getView().setVisible(Boolean.FALSE, PANEL_JOB_PROFILE_COLLAPSE, PANEL_QUICK_POSITIONING_COLLAPSE);
        // 从 contentflex 子控件推送快捷定位数据
        pushQuickPositioningData();
        // 从 Tab 页传入的 customParams 加载员工数据
        loadFromCustomParams();
    }

    /**
     * 从 formShowParameter 的 customParams 中读取 "employeeIds"、"positionId"、"jobId"，
     * 加载员工到面板，并按职位（优先）或岗位拉起岗位画像。
     * <p>
     * customParams 格式：Map&lt;String,Object&gt; CustomParams = HashMap&lt;&gt;();
     * CustomParams.put("employeeIds", "1,2,3");
     */
    private void loadFromCustomParams() {
        // Position takes priority over job. A position that loads returns early, so jobId is read
        // only when positionId is absent, not numeric, or loads as null. Example: {positionId:"5",
        // jobId:"7"} with position 5 found shows only the position profile.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (customParams == null || customParams.isEmpty()) {
            return;
        }
        Object empIdsObj = customParams.get("employeeIds");
        // Only a non-empty String is accepted; other value types are ignored. The comma-separated
        // string goes through the same insert path as the front-end event, so duplicate removal
        // and the 20-person cap apply here too.
        if (empIdsObj instanceof String && !((String) empIdsObj).isEmpty()) {
            handleInsertEmployee((String) empIdsObj);
        }
        // Tab 拉起携带 position：自动选中指定职位并拉起岗位画像
        Object positionIdObj = customParams.get("positionId");
        // The value may be any object, and only its toString form is parsed. A parse failure is
        // logged and control falls through to the jobId check.
        if (positionIdObj != null && !"".equals(positionIdObj.toString())) {
            try {
                long positionId = Long.parseLong(positionIdObj.toString());
                DynamicObject positionDy = dataBuilder.loadPosition(positionId);
                if (positionDy != null) {
                    applyPositionByDy(positionDy);
                    return;
                }
            } catch (NumberFormatException ex) {
                logger.info("TalentComparisonPlugin: invalid positionId: {}", positionIdObj);
            }
        }
        // Tab 拉起携带 job：自动选中指定岗位并拉起岗位画像
        Object jobIdObj = customParams.get("jobId");
        // Reached only when no position profile was applied above. A job that loads as null is
        // skipped silently.
        if (jobIdObj != null && !"".equals(jobIdObj.toString())) {
            try {
                long jobId = Long.parseLong(jobIdObj.toString());
                DynamicObject jobDy = dataBuilder.loadJob(jobId);
                if (jobDy != null) {
                    applyJobByDy(jobDy);
                }
            } catch (NumberFormatException ex) {
                logger.info("TalentComparisonPlugin: invalid jobId: {}", jobIdObj);
            }
        }
    }

    /**
     * 限制新增员工数量：保证总数不超过 {@link #MAX_EMPLOYEE_COUNT}。
     * <p>
     * 名额已满时全部丢弃并提示；名额不足时按原顺序截断并提示。
     *
     * @param currentIds 当前已选员工 ID 列表
     * @param newIds     本次待新增的员工 ID 列表（已剔除重复）
     * @return 截断后允许新增的 ID 列表（可能为空）
     */
    private List<Long> enforceMaxLimit(List<Long> currentIds, List<Long> newIds) {
        // Worked cases: with 18 current and 5 new, remain is 2, the tip is shown and the first 2
        // new IDs are returned. With 20 current, remain is 0, the tip is shown and an empty list
        // comes back. With 2 new and remain 2, the same list object is returned without a tip.
        int remain = MAX_EMPLOYEE_COUNT - currentIds.size();
        if (remain <= 0) {
            getView().showTipNotification(
                    ResManager.loadKDString("最多支持对比{0}人。", "TalentComparisonPlugin_0",
                            "hrmp-hrti-formplugin", MAX_EMPLOYEE_COUNT));
            return new ArrayList<>();
        }
        if (newIds.size() <= remain) {
            return newIds;
        }
        getView().showTipNotification(
                ResManager.loadKDString("最多支持对比{0}人。", "TalentComparisonPlugin_0",
                        "hrmp-hrti-formplugin", MAX_EMPLOYEE_COUNT));
        // subList is only a view of newIds, so it is copied into a new list before callers modify
        // the result.
        return new ArrayList<>(newIds.subList(0, remain));
    }

    /**
     * 从 contentflex 的子控件组装快捷定位导航数据，推送给 quickpositioning 自定义控件渲染。
     * <p>
     * 控件名称从宿主表单元数据（FormMetadata）读取，跳过隐藏或不可见的控件；
     * 子控件列表仅过滤 EXCLUDED_FROM_NAV 中的排除项。
     */
    private void pushQuickPositioningData() {
        // Returns silently when either the navigation control or the contentflex container is
        // absent, and leaves the front end untouched.
        CustomControl quickCtl = this.getControl(CONTROL_QUICK_POSITIONING);
        if (quickCtl == null) {
            return;
        }
        Container contentFlex = this.getView().getControl(PANEL_CONTENT_FLEX);
        if (contentFlex == null) {
            return;
        }
        // 目标子面板 Key 列表（过滤排除项）
        List<String> childKeys = contentFlex.getItems().stream()
                .map(Control::getKey)
                .filter(childKey -> !EXCLUDED_FROM_NAV.contains(childKey))
                .collect(Collectors.toList());
        // 从表单元数据读取控件定义，获取名称（跳过隐藏/不可见控件）
        Map<String, String> keyNameMap = new HashMap<>();
        // Labels come from the runtime form metadata, not from the live controls. Metadata items
        // marked hidden or invisible get no name entry, so they later drop out of the navigation.
        // Any exception is logged and leaves the map empty, which produces an empty items list.
        try {
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(
                    FORM_METADATA_ID, MetaCategory.Form);
            if (formMeta != null) {
                for (ControlAp<?> ap : formMeta.getItems()) {
                    String apKey = ap.getKey();
                    // This skip works on metadata flags only; a control hidden at runtime through
                    // setVisible is still listed if its metadata is visible.
                    if (ap.isHidden() || ap.isInvisible()) {
                        continue; // 跳过不可见控件
                    }
                    LocaleString nameLocale = ap.getName();
                    if (apKey != null && nameLocale != null) {
                        String nameStr = nameLocale.getLocaleValue();
                        if (nameStr != null && !nameStr.isEmpty()) {
                            keyNameMap.put(apKey, nameStr);
                        }
                    }
                }
            }
            // Logged on every successful read, including when formMeta is null and the map stays
            // empty.
            logger.info("TalentComparisonPlugin: keyNameMap={}, childKeys={}", keyNameMap, childKeys);
        } catch (Exception ex) {
            logger.info("TalentComparisonPlugin: read form metadata failed: {}", ex.getMessage());
        }
        // 组装导航项（按 childKeys 顺序输出，名称取自 keyNameMap）
        List<Map<String, Object>> items = new ArrayList<>(childKeys.size());
        // Output order follows the contentflex child order, not the metadata order. A child
        // without a name entry is skipped: children [basicinfo, patent] with only basicinfo named
        // yield one item.
        for (String key : childKeys) {
            String label = keyNameMap.get(key);
            if (label == null || label.isEmpty()) {
                continue; // 跳过名称为空
            }
            Map<String, Object> item = new HashMap<>(4);
            item.put("key", key);
            item.put("label", label);
            // This is constantly true, because only items with a non-empty label get past the skip
            // above.
            item.put("visible", true); // 名称非空即可见
            items.add(item);
        }
        // 推送到前端渲染
        Map<String, Object> data = new HashMap<>(2);
        data.put("items", items);
        // A fresh timestamp makes each pushed map differ from the previous one even when the items
        // list is the same.
        data.put("times", System.currentTimeMillis());
        quickCtl.setData(data);
    }

    /**
     * 注册事件监听
     */
    @Override
    public void registerListener(EventObject e) {
        // The multi-employee edit gets both listeners without a presence check. The position and
        // job edits get only the after-select listener, and the two expand vectors get a click
        // listener that routes to click(); each of these four is registered only when found.
        super.registerListener(e);
        // 注册员工多选字段事件监听
        MulEmployeeEdit multiEmployee = this.getView().getControl(FIELD_MULTI_EMPLOYEE);
        multiEmployee.addAfterF7SelectListener(this);
        multiEmployee.addBeforeF7SelectListener(this);
        // 注册职位字段事件监听（选中后拉起岗位画像）
        BasedataEdit positionEdit = this.getView().getControl(FIELD_POSITION);
        if (positionEdit != null) {
            positionEdit.addAfterF7SelectListener(this);
        }
        // 注册岗位字段事件监听（选中后拉起岗位画像）
        BasedataEdit jobEdit = this.getView().getControl(FIELD_JOB);
        if (jobEdit != null) {
            jobEdit.addAfterF7SelectListener(this);
        }
        // 注册展开岗位画像图标的点击事件
        Vector expandJobProfile = this.getControl(VECTOR_EXPAND_JOB_PROFILE);
        if (expandJobProfile != null) {
            expandJobProfile.addClickListener(this);
        }
        // 注册展开快捷定位图标的点击事件
        Vector expandQuickPositioning = this.getControl(VECTOR_EXPAND_QUICK_POSITIONING);
        if (expandQuickPositioning != null) {
            expandQuickPositioning.addClickListener(this);
        }
    }

    /**
     * F7 弹窗打开前：已满额时取消并提示，否则设置 customQFilter 排除已在对比列表中的员工
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The field name is checked even though only the multi-employee edit registers this
        // listener. At 20 or more compared employees the picker is cancelled with the same tip
        // text as enforceMaxLimit.
        String fieldName = e.getProperty().getName();
        logger.info("TalentComparisonPlugin: beforeF7Select fieldName={}", fieldName);
        if (!FIELD_MULTI_EMPLOYEE.equals(fieldName)) {
            return;
        }
        List<Long> currentEmployeeIds = getCurrentEmployeeIds();
        if (currentEmployeeIds.size() >= MAX_EMPLOYEE_COUNT) {
            e.setCancel(true);
            getView().showTipNotification(
                    ResManager.loadKDString("最多支持对比{0}人。", "TalentComparisonPlugin_0",
                            "hrmp-hrti-formplugin", MAX_EMPLOYEE_COUNT));
            return;
        }
        // With an empty list no filter is added. Otherwise IDs already compared are excluded with
        // "id not in", so the picker does not offer them, though afterF7Select still removes
        // duplicates itself.
        if (!currentEmployeeIds.isEmpty()) {
            QFilter filter = new QFilter("id", "not in", currentEmployeeIds);
            e.addCustomQFilter(filter);
        }
    }

    /**
     * F7 选择后：职位/岗位字段拉起岗位画像；员工字段则追加到缓存 → 预备员工数据上下文 → 逐一推送数据
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent e) {
        // One listener serves the position, job and employee fields and tells them apart by the
        // source control key. After employees are pushed, the multi-employee field is reset to
        // null, so it holds no value between picks.
        ListSelectedRowCollection selectedRows = e.getListSelectedRowCollection();
        logger.info("TalentComparisonPlugin: afterF7Select triggered, selectedRows={}, source={}",
                selectedRows != null ? selectedRows.size() : "null",
                e.getSource() != null ? e.getSource().getClass().getName() : "null");
        if (selectedRows == null || selectedRows.isEmpty()) {
            return;
        }
        // 通过事件源判断是职位、岗位还是员工字段触发的选择
        String fieldKey = ((Control) e.getSource()).getKey();
        logger.info("TalentComparisonPlugin: afterF7Select fieldKey={}", fieldKey);
        // 职位选中后：拉起岗位画像
        if (FIELD_POSITION.equals(fieldKey)) {
            handlePositionSelected();
            return;
        }
        // 岗位选中后：拉起岗位画像
        if (FIELD_JOB.equals(fieldKey)) {
            handleJobSelected();
            return;
        }
        // 从选中行解析员工 ID
        List<Long> employeeIds = new ArrayList<>();
        // Primary keys may arrive as Long or as another type; non-Long values are parsed from
        // toString. A null key is skipped, and a parse failure is logged and skips only that row.
        for (ListSelectedRow listRow : selectedRows) {
            try {
                Object pk = listRow.getPrimaryKeyValue();
                logger.info("TalentComparisonPlugin: row pk={}, pkClass={}", pk,
                        pk != null ? pk.getClass().getName() : "null");
                if (pk instanceof Long) {
                    employeeIds.add((Long) pk);
                } else if (pk != null) {
                    employeeIds.add(Long.parseLong(pk.toString()));
                }
            } catch (Exception ex) {
                logger.info("TalentComparisonPlugin: parse pk failed: {}", ex.getMessage());
            }
        }
        logger.info("TalentComparisonPlugin: parsed employeeIds={}", employeeIds);
        // 过滤已存在的
        List<Long> currentEmployeeIds = getCurrentEmployeeIds();
        List<Long> newEmployeeIds = new ArrayList<>();
        // Removes IDs already compared and repeats within this batch, keeping first-seen order.
        // Example: current [4] and picked [4, 7, 7, 9] give [7, 9].
        for (Long empId : employeeIds) {
            if (!currentEmployeeIds.contains(empId) && !newEmployeeIds.contains(empId)) {
                newEmployeeIds.add(empId);
            }
        }
        if (newEmployeeIds.isEmpty()) {
            return;
        }
        // 入口硬限制：超限截断或全部拒绝并提示
        newEmployeeIds = enforceMaxLimit(currentEmployeeIds, newEmployeeIds);
        if (newEmployeeIds.isEmpty()) {
            return;
        }
        // 追加到列表（新增的放最前面）
        currentEmployeeIds.addAll(0, newEmployeeIds);
        setCurrentEmployeeIds(currentEmployeeIds);
        List<String> empIdStrList = newEmployeeIds.stream()
                .map(String::valueOf)
                .collect(Collectors.toList());
        // One timestamp is shared by all insert commands of this batch.
        long times = System.currentTimeMillis();
        // 预备新增员工的数据上下文
        dataBuilder.prepareEmployeeContext(newEmployeeIds);
        try {
            // afterF7Select 新增员工 → 推送 insert
            pushInsertIfVisible(CONTROL_HEADER_TITLE, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_EMPLOYEE_EDIT, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_BASIC_INFO, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_EDUCATION, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_EMP_POS_ORG_REL, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_RANK_GRADE, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_PERFORMANCE, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_TALENT_TAG, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_TALENT_INVENTORY, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_RESERVE_POOL, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_SUCCESSION_PLAN, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_PROJECT_EXP, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_QUALIFICATION, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_PATENT, empIdStrList, newEmployeeIds, times);
        } finally {
            dataBuilder.clearEmployeeContext();
        }
        // 清空多选字段值
        this.getModel().setValue(FIELD_MULTI_EMPLOYEE, null);
        logger.info("TalentComparisonPlugin: cleared multiemployee field");
    }

    /**
     * 处理前端发起的自定义事件，是前端控件与后端插件的通信入口。
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        // Front-end entry point that dispatches on the event name. Names that match no case do
        // nothing, and eventArgs is passed on unparsed to the handlers that need it.
        super.customEvent(e);
        String eventName = e.getEventName();
        String eventArgs = e.getEventArgs();
        switch (eventName) {
            // The cap is checked before opening the picker, and beforeF7Select checks it again
            // when the picker actually opens. click() opens the F7 from the server side, and the
            // selection returns through afterF7Select.
            case "toAddEmployee":
                // 触发员工选择弹窗
                if (getCurrentEmployeeIds().size() >= MAX_EMPLOYEE_COUNT) {
                    getView().showTipNotification(
                            ResManager.loadKDString("最多支持对比{0}人。", "TalentComparisonPlugin_0",
                                    "hrmp-hrti-formplugin", MAX_EMPLOYEE_COUNT));
                    break;
                }
                MulEmployeeEdit multiEmployee = getView().getControl(FIELD_MULTI_EMPLOYEE);
                multiEmployee.addBeforeF7SelectListener(this);
                multiEmployee.click();
                break;

            // The chosen job comes back through afterF7Select with the job field key and is
            // handled by handleJobSelected.
            case "openJobF7":
                // 触发岗位选择弹窗
                BasedataEdit jobEdit = getView().getControl(FIELD_JOB);
                if (jobEdit != null) {
                    jobEdit.click();
                }
                break;

            // The chosen position comes back through afterF7Select and is handled by
            // handlePositionSelected.
            case "openPositionF7":
                // 触发职位选择弹窗
                BasedataEdit positionEdit = getView().getControl(FIELD_POSITION);
                if (positionEdit != null) {
                    positionEdit.click();
                }
                break;

            // Pages through the incumbents of the cached position or job; eventArgs is JSON such
            // as {"page":2}.
            case "changeIncumbentPage":
                handleChangeIncumbentPage(eventArgs);
                break;

            // Sends full data maps, not insert commands, for every compared employee to each
            // visible standard panel. Nothing is sent when the list is empty.
            case "refreshData":
                // 前端触发刷新数据（重新推送全部可见子面板数据）
                List<Long> refreshIds = getCurrentEmployeeIds();
                if (!refreshIds.isEmpty()) {
                    pushAllControlData(refreshIds);
                }
                break;

            // eventArgs is a comma-separated ID string that goes through the same pipeline as a
            // picker selection.
            case "insertEmployee":
                handleInsertEmployee(eventArgs);
                break;

            // eventArgs is a single employee ID.
            case "removeEmployee":
                handleRemoveEmployee(eventArgs);
                break;

            // eventArgs has the form "sourceId,targetId,before|after".
            case "employeeMoved":
                handleMoveEmployee(eventArgs);
                break;

            // eventArgs is JSON with the control key and the visibility flag.
            case "toggleSectionVisible":
                handleToggleSectionVisible(eventArgs);
                break;

            case "collapseJobProfile":
                // 折叠岗位画像轮播面板
                handleCollapseJobProfile();
                break;

            case "collapseQuickPositioning":
                // 折叠快捷定位面板
                handleCollapseQuickPositioning();
                break;
        }
    }

    /**
     * 处理前端 toggleSectionVisible 事件：切换指定控件的显隐状态
     * <p>
     * eventArgs 格式：JSON 字符串，包含 key（控件Key）和 visible（布尔值）。
     * 例如：{"key":"rankgrade","visible":false}
     *
     * @param eventArgs JSON 字符串
     */
    private void handleToggleSectionVisible(String eventArgs) {
        // Any exception, such as malformed JSON or a non-string key, is caught and logged, and
        // visibility stays unchanged. When a panel is shown it receives a full data map for all
        // compared employees, not an insert command.
        if (eventArgs == null || eventArgs.isEmpty()) {
            return;
        }
        try {
            Map<String, Object> params = (Map<String, Object>) SerializationUtils.fromJsonString(eventArgs, Map.class);
            String controlKey = (String) params.get("key");
            Object visibleObj = params.get("visible");
            // A Boolean is used as is; anything else goes through Boolean.parseBoolean, so
            // "false", a missing flag ("null") or any other text hides the control. Example:
            // {"key":"rankgrade","visible":"true"} shows the panel.
            boolean visible = visibleObj instanceof Boolean
                    ? (Boolean) visibleObj
                    : Boolean.parseBoolean(String.valueOf(visibleObj));
            if (controlKey == null || controlKey.isEmpty()) {
                return;
            }
            // 设置控件显隐状态
            getView().setVisible(visible, controlKey);
            // 显示时推送数据（确保前端有数据可渲染）
            if (visible) {
                List<Long> currentEmployeeIds = getCurrentEmployeeIds();
                if (!currentEmployeeIds.isEmpty()) {
                    // For an unknown key buildDataForControl returns null, so only visibility
                    // changes. For jobprofile the profile is rebuilt from the cache.
                    Map<String, Object> data = buildDataForControl(controlKey, currentEmployeeIds);
                    if (data != null) {
                        CustomControl control = this.getControl(controlKey);
                        if (control != null) {
                            control.setData(data);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.info("TalentComparisonPlugin: toggleSectionVisible invalid args: {}", eventArgs);
        }
    }

    /**
     * 折叠岗位画像轮播面板：隐藏 jobprofile 轮播，显示 jobprofilecollapse 折叠面板。
     */
    private void handleCollapseJobProfile() {
        // 隐藏展开态主容器
        getView().setVisible(Boolean.FALSE, CONTROL_JOB_PROFILE);
        // 显示折叠面板
        getView().setVisible(Boolean.TRUE, PANEL_JOB_PROFILE_COLLAPSE);
    }

    /**
     * 折叠快捷定位面板：隐藏 quickpositioning 组件，显示 quickpositioningcollapse 折叠面板。
     */
    private void handleCollapseQuickPositioning() {
        // 隐藏展开态主组件
        getView().setVisible(Boolean.FALSE, CONTROL_QUICK_POSITIONING);
        // 显示折叠面板
        getView().setVisible(Boolean.TRUE, PANEL_QUICK_POSITIONING_COLLAPSE);
    }

    /**
     * 展开岗位画像轮播面板：隐藏折叠面板，显示 jobprofile 主容器，并重新推送缓存数据。
     */
    private void handleExpandJobProfile() {
        // 隐藏折叠态
        getView().setVisible(Boolean.FALSE, PANEL_JOB_PROFILE_COLLAPSE);
        // 显示展开态
        getView().setVisible(Boolean.TRUE, CONTROL_JOB_PROFILE);
        // 重新构建并推送岗位画像数据
        CustomControl jobProfileCtl = this.getControl(CONTROL_JOB_PROFILE);
        // pushJobProfileByPage sends nothing while jobprofile is hidden, but selections and page
        // changes still update the cache, so expanding rebuilds the profile from the cache. With
        // no cached type, a map holding only a timestamp is sent.
        if (jobProfileCtl != null) {
            Map<String, Object> data = buildJobProfileDataFromCache();
            if (data != null) {
                jobProfileCtl.setData(data);
            }
        }
    }

    /**
     * 展开快捷定位面板：隐藏折叠面板，显示主组件，并刷新数据。
     */
    private void handleExpandQuickPositioning() {
        // 隐藏折叠态
        getView().setVisible(Boolean.FALSE, PANEL_QUICK_POSITIONING_COLLAPSE);
        // 显示展开态
        getView().setVisible(Boolean.TRUE, CONTROL_QUICK_POSITIONING);
        // 重新推送快捷定位导航数据
        pushQuickPositioningData();
    }

    /**
     * 图标点击事件：根据图标 Key 分发到对应的展开逻辑。
     */
    @Override
    public void click(EventObject e) {
        // Only Control sources are handled; other keys fall through both checks and do nothing.
        if (!(e.getSource() instanceof Control)) {
            return;
        }
        String key = ((Control) e.getSource()).getKey();
        if (VECTOR_EXPAND_JOB_PROFILE.equals(key)) {
            handleExpandJobProfile();
        } else if (VECTOR_EXPAND_QUICK_POSITIONING.equals(key)) {
            handleExpandQuickPositioning();
        }
    }

    /**
     * 处理前端插入员工指令：解析参数 → 追加到缓存 → 构建数据 →
     * 向可见子面板下发 insert 命令，已有卡片不受影响。
     *
     * @param eventArgs 逗号分隔的员工 ID 字符串，如 "1,2,3"
     */
    private void handleInsertEmployee(String eventArgs) {
        // Same pipeline as the employee branch of afterF7Select, but the IDs come from a string
        // and the multi-employee field is not touched.
        if (eventArgs == null || eventArgs.isEmpty()) {
            return;
        }
        List<Long> currentEmployeeIds = getCurrentEmployeeIds();
        // 解析员工 ID 列表并过滤已存在的
        String[] parts = eventArgs.split(",");
        List<Long> newEmployeeIds = new ArrayList<>();
        // Each part is trimmed before parsing; non-numeric parts are logged and skipped. Example:
        // "3, x,3,5" with current [5] gives [3].
        for (String part : parts) {
            try {
                Long empId = Long.parseLong(part.trim());
                // Rejects IDs already compared and repeats within this call, keeping first-seen
                // order.
                if (!currentEmployeeIds.contains(empId) && !newEmployeeIds.contains(empId)) {
                    newEmployeeIds.add(empId);
                }
            } catch (NumberFormatException ex) {
                logger.info("TalentComparisonPlugin: insertEmployee invalid id: {}", part);
            }
        }
        if (newEmployeeIds.isEmpty()) {
            return;
        }
        // 入口硬限制：超限截断或全部拒绝并提示
        newEmployeeIds = enforceMaxLimit(currentEmployeeIds, newEmployeeIds);
        if (newEmployeeIds.isEmpty()) {
            return;
        }
        // 追加到缓存（新员工放最前面）
        currentEmployeeIds.addAll(0, newEmployeeIds);
        // Saved before any push, with the new IDs in front.
        setCurrentEmployeeIds(currentEmployeeIds);
        List<String> empIdStrList = newEmployeeIds.stream()
                .map(String::valueOf)
                .collect(Collectors.toList());
        // One timestamp tags every insert command of this call.
        long times = System.currentTimeMillis();
        // 预备新增员工的数据上下文
        dataBuilder.prepareEmployeeContext(newEmployeeIds);
        // The context is prepared on the line above for the new IDs only, and this try block
        // ensures it is cleared afterwards.
        try {
            // 构建新员工数据并下发 insert 命令给前端子面板
            pushInsertIfVisible(CONTROL_HEADER_TITLE, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_EMPLOYEE_EDIT, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_BASIC_INFO, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_EDUCATION, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_EMP_POS_ORG_REL, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_RANK_GRADE, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_PERFORMANCE, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_TALENT_TAG, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_TALENT_INVENTORY, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_RESERVE_POOL, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_SUCCESSION_PLAN, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_PROJECT_EXP, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_QUALIFICATION, empIdStrList, newEmployeeIds, times);
            pushInsertIfVisible(CONTROL_PATENT, empIdStrList, newEmployeeIds, times);
        } finally {
            // Clearing runs even when a builder throws, so the context does not carry over to the
            // next call.
            dataBuilder.clearEmployeeContext();
        }
    }

    /**
     * 仅当目标子面板控件当前可见时才向其下发 insert 数据，不可见则跳过。
     *
     * @param controlKey      控件 Key
     * @param empIdStrList    字符串形式的员工 ID 列表
     * @param newEmployeeIds  新增员工的 Long 型 ID 列表
     * @param times           时间戳
     */
    private void pushInsertIfVisible(String controlKey, List<String> empIdStrList,
                                     List<Long> newEmployeeIds, long times) {
        // Sends nothing when the control is missing or invisible. The command carries the IDs
        // twice: as strings for the front end and as Longs for the data builder.
        CustomControl control = this.getControl(controlKey);
        if (control == null || control.isInvisible()) {
            return;
        }
        // Data is built for the new IDs only; cards already on screen are not resent. A null
        // result sends no command.
        Map<String, Object> controlData = buildDataForControl(controlKey, newEmployeeIds);
        if (controlData != null) {
            Map<String, Object> command = new HashMap<>(4);
            command.put("action", "insert");
            command.put("employeeIds", empIdStrList);
            command.put("data", controlData);
            command.put("times", times);
            control.setData(command);
        }
    }

    /**
     * 根据控件 Key 与员工 ID 列表构建对应子面板的数据。
     * <p>
     * 静态子面板统一委托 dataBuilder（ComparisonDataFacade）构建数据；
     * jobprofile 单独走 buildJobProfileDataFromCache()。
     *
     * @param controlKey  控件 Key
     * @param employeeIds 员工 ID 列表
     * @return 对应控件的初始化数据 Map，未知控件返回 null
     */
    private Map<String, Object> buildDataForControl(String controlKey, List<Long> employeeIds) {
        // Each standard key maps to one facade builder called with the given IDs. The jobprofile
        // case ignores employeeIds and rebuilds from the page cache. Any other key returns null,
        // which callers treat as "send nothing".
        switch (controlKey) {
            case CONTROL_HEADER_TITLE:
                return dataBuilder.buildHeaderTitleData(employeeIds);
            case CONTROL_EMPLOYEE_EDIT:
                return dataBuilder.buildEmployeeEditData(employeeIds);
            case CONTROL_BASIC_INFO:
                return dataBuilder.buildBasicInfoData(employeeIds);
            case CONTROL_EDUCATION:
                return dataBuilder.buildEducationData(employeeIds);
            case CONTROL_EMP_POS_ORG_REL:
                return dataBuilder.buildEmpPosOrgRelData(employeeIds);
            case CONTROL_RANK_GRADE:
                return dataBuilder.buildRankGradeData(employeeIds);
            case CONTROL_PERFORMANCE:
                return dataBuilder.buildPerformanceData(employeeIds);
            case CONTROL_TALENT_TAG:
                return dataBuilder.buildTalentTagData(employeeIds);
            case CONTROL_TALENT_INVENTORY:
                return dataBuilder.buildTalentInventoryData(employeeIds);
            case CONTROL_RESERVE_POOL:
                return dataBuilder.buildReservePoolData(employeeIds);
            case CONTROL_SUCCESSION_PLAN:
                return dataBuilder.buildSuccessionPlanData(employeeIds);
            case CONTROL_PROJECT_EXP:
                return dataBuilder.buildProjectExperienceData(employeeIds);
            case CONTROL_QUALIFICATION:
                return dataBuilder.buildQualificationData(employeeIds);
            case CONTROL_PATENT:
                return dataBuilder.buildPatentData(employeeIds);
            case CONTROL_JOB_PROFILE:
                // jobprofile 按页面缓存重建任职人员轮播数据
                return buildJobProfileDataFromCache();
        }
        return null;
    }

    /**
     * 按页面缓存重建 jobprofile 数据：根据 lastType 加载主体，
     * 结合缓存的任职人员 id 列表与页码组装。
     * 无主体记录时返回空数据(仅含时间戳)。
     *
     * @return jobprofile 初始化数据 Map
     */
    private Map<String, Object> buildJobProfileDataFromCache() {
        // Uses the cached type, subject id, incumbent IDs and page; no new incumbent query is made
        // here. A missing type or a subject that won't load gives the timestamp-only empty map.
        String lastType = getPageCache().get(CACHE_LAST_TYPE);
        if (lastType == null || lastType.isEmpty()) {
            return this.emptyJobProfile();
        }
        DynamicObject dy = this.loadCachedSubject(lastType);
        if (dy == null) {
            return this.emptyJobProfile();
        }
        List<Long> empIds = this.readIncumbentIdsCache();
        int page = this.readIncumbentPageCache();
        return dataBuilder.buildJobProfileData(dy, lastType, empIds, page, INCUMBENT_PAGE_SIZE);
    }

    /**
     * 根据 lastType + 页缓存的主体 id 加载主体动态对象(position/job)。
     *
     * @param lastType 主体类型(position/job)
     * @return 主体动态对象，无效返回 null
     */
    private DynamicObject loadCachedSubject(String lastType) {
        // Any type other than "job" is treated as position. A missing id gives null; a parse
        // failure or loader exception is logged and also gives null.
        try {
            if ("job".equals(lastType)) {
                String jobIdStr = getPageCache().get(CACHE_JOB_ID);
                if (jobIdStr == null || jobIdStr.isEmpty()) {
                    return null;
                }
                return dataBuilder.loadJob(Long.parseLong(jobIdStr));
            }
            String positionIdStr = getPageCache().get(CACHE_POSITION_ID);
            if (positionIdStr == null || positionIdStr.isEmpty()) {
                return null;
            }
            return dataBuilder.loadPosition(Long.parseLong(positionIdStr));
        } catch (Exception ex) {
            logger.info("TalentComparisonPlugin: load cached subject failed: {}", ex.getMessage());
            return null;
        }
    }

    /**
     * 读取页缓存中的轮播任职人员 id 列表。
     *
     * @return 任职人员 id 列表, 缓存缺失/损坏时返回空 List
     */
    private List<Long> readIncumbentIdsCache() {
        // Each element goes through String.valueOf before parsing, so both string and numeric JSON
        // entries are accepted. Any failure yields an empty list, which gives an empty carousel
        // page rather than an error.
        String json = getPageCache().get(CACHE_INCUMBENT_IDS);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List<?> raw = (List<?>) SerializationUtils.fromJsonString(json, List.class);
            List<Long> result = new ArrayList<>(raw.size());
            for (Object item : raw) {
                result.add(Long.parseLong(String.valueOf(item)));
            }
            return result;
        } catch (Exception ex) {
            logger.info("TalentComparisonPlugin: parse incumbent ids cache failed: {}", ex.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 读取页缓存中的轮播页码, 非法值回落 1。
     *
     * @return 当前页码
     */
    private int readIncumbentPageCache() {
        // A missing or non-numeric value falls back to 1. Values are already clamped to at least 1
        // by handleChangeIncumbentPage, and no upper bound is applied here.
        String pageStr = getPageCache().get(CACHE_INCUMBENT_PAGE);
        if (pageStr == null || pageStr.isEmpty()) {
            return 1;
        }
        try {
            return Integer.parseInt(pageStr);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * 写入页缓存的轮播任职人员 id 列表。
     *
     * @param ids 任职人员 id 列表
     */
    private void writeIncumbentIdsCache(List<Long> ids) {
        // Stored as strings, mirroring the employee ID cache and readIncumbentIdsCache.
        List<String> strList = ids.stream().map(String::valueOf).collect(Collectors.toList());
        getPageCache().put(CACHE_INCUMBENT_IDS, SerializationUtils.toJsonString(strList));
    }

    /**
     * 空 jobprofile 占位数据(仅含时间戳)。
     *
     * @return 空数据 Map
     */
    private Map<String, Object> emptyJobProfile() {
        // Holds only a timestamp, so the front end still receives a new map when there is no
        // subject.
        Map<String, Object> empty = new HashMap<>(2);
        empty.put("times", System.currentTimeMillis());
        return empty;
    }

    /**
     * 职位字段选中后，取该职位并拉起岗位画像轮播面板，随后清空字段值。
     */
    private void handlePositionSelected() {
        // Reads the position the F7 wrote into the model, applies it, then clears the field. The
        // profile state lives only in the page cache.
        DynamicObject positionDy = (DynamicObject) this.getModel().getValue(FIELD_POSITION);
        if (positionDy == null) {
            return;
        }
        this.applyPositionByDy(positionDy);
        this.getModel().setValue(FIELD_POSITION, null);
    }

    /**
     * 岗位字段选中后，取该岗位并拉起岗位画像轮播面板，随后清空字段值。
     * <p>
     * 直接以所选岗位自身 id 查询任职人员轮播，结构与职位选中流程一致。
     */
    private void handleJobSelected() {
        // Reads the job the F7 wrote into the model, applies it, then clears the field, the same
        // way as the position path.
        DynamicObject jobDy = (DynamicObject) this.getModel().getValue(FIELD_JOB);
        if (jobDy == null) {
            return;
        }
        this.applyJobByDy(jobDy);
        this.getModel().setValue(FIELD_JOB, null);
    }

    /**
     * 选中职位后的展示流程(已取得职位动态体): 记录缓存并刷新岗位画像。
     *
     * @param positionDy 选中的职位动态体
     */
    private void applyPositionByDy(DynamicObject positionDy) {
        // The cache writes must come before refreshIncumbentIds and pushJobProfileByPage, because
        // the push reads the incumbent IDs and page from the cache and later page changes reload
        // the subject from CACHE_LAST_TYPE.
        long positionId = positionDy.getLong("id");
        // 记录当前选中的职位
        getPageCache().put(CACHE_POSITION_ID, String.valueOf(positionId));
        getPageCache().put(CACHE_LAST_TYPE, "position");
        // Removing the other subject's id leaves only one subject id in the cache at a time.
        getPageCache().remove(CACHE_JOB_ID);
        // 刷新任职人员 id 集合并重置页码
        this.refreshIncumbentIds("position", positionId);
        // 推送首页数据
        this.pushJobProfileByPage(positionDy, "position");
    }

    /**
     * 选中岗位后的展示流程(已取得岗位动态体): 记录缓存并刷新岗位画像。
     *
     * @param jobDy 选中的岗位动态体
     */
    private void applyJobByDy(DynamicObject jobDy) {
        // Mirrors applyPositionByDy with type "job"; the position id is removed from the cache.
        long jobId = jobDy.getLong("id");
        // 记录当前选中的岗位
        getPageCache().put(CACHE_JOB_ID, String.valueOf(jobId));
        getPageCache().put(CACHE_LAST_TYPE, "job");
        getPageCache().remove(CACHE_POSITION_ID);
        // 刷新任职人员 id 集合并重置页码
        this.refreshIncumbentIds("job", jobId);
        // 推送首页数据
        this.pushJobProfileByPage(jobDy, "job");
    }

    /**
     * 处理前端任职人员轮播翻页: 记录目标页码(钳制 ≥1)，
     * 通过页缓存的 lastType + id 重新加载主体后推送该页数据。
     *
     * @param eventArgs JSON(含 page 页码), 如 {"page":2}
     */
    private void handleChangeIncumbentPage(String eventArgs) {
        // The page may be a JSON number (2.0 becomes 2 via intValue) or a string. A missing page
        // key keeps 1. Bad arguments are logged and leave the cache untouched.
        if (eventArgs == null || eventArgs.isEmpty()) {
            return;
        }
        int page = 1;
        try {
            Map<String, Object> params = (Map<String, Object>) SerializationUtils.fromJsonString(eventArgs, Map.class);
            Object pageObj = params.get("page");
            if (pageObj instanceof Number) {
                page = ((Number) pageObj).intValue();
            } else if (pageObj != null) {
                page = Integer.parseInt(pageObj.toString());
            }
        } catch (Exception ex) {
            logger.info("TalentComparisonPlugin: changeIncumbentPage invalid args: {}", eventArgs);
            return;
        }
        // Clamped before storing: {"page":0} or {"page":-3} store "1". The page is saved even when
        // no subject is cached, in which case nothing is pushed.
        getPageCache().put(CACHE_INCUMBENT_PAGE, String.valueOf(Math.max(page, 1)));
        String lastType = getPageCache().get(CACHE_LAST_TYPE);
        if (lastType == null || lastType.isEmpty()) {
            return;
        }
        DynamicObject dy = this.loadCachedSubject(lastType);
        if (dy == null) {
            return;
        }
        this.pushJobProfileByPage(dy, lastType);
    }

    /**
     * 按页缓存的 id 集合与页码重刷 jobprofile 轮播数据并推送。
     *
     * @param dy   主体动态对象(position/job)
     * @param type 主体类型(position/job)
     */
    private void pushJobProfileByPage(DynamicObject dy, String type) {
        // Returns early when jobprofile is missing or hidden; the cache has already been updated
        // by the caller, so expanding the panel later shows the current page.
        CustomControl jobProfileCtl = this.getControl(CONTROL_JOB_PROFILE);
        if (jobProfileCtl == null || jobProfileCtl.isInvisible()) {
            return;
        }
        List<Long> empIds = this.readIncumbentIdsCache();
        int page = this.readIncumbentPageCache();
        Map<String, Object> data = dataBuilder.buildJobProfileData(dy, type, empIds, page, INCUMBENT_PAGE_SIZE);
        if (data != null) {
            jobProfileCtl.setData(data);
        }
    }

    /**
     * 当职位/岗位发生变更时重新查询并缓存任职人员 id 集合, 并重置页码。
     *
     * @param type 主体类型(position/job)
     * @param id   主体 id
     */
    private void refreshIncumbentIds(String type, long id) {
        // The signature combines type and id, e.g. "position-42". Reselecting position 42 reuses
        // the cached IDs and only resets the page to 1. Switching to job 42 gives "job-42", which
        // differs, so incumbents are queried again and the IDs, signature and page are rewritten.
        String sign = type + "-" + id;
        String cachedSign = getPageCache().get(CACHE_INCUMBENT_SIGN);
        if (sign.equals(cachedSign)) {
            // 主体未变则沿用已缓存的 id 集合, 仅重置页码
            getPageCache().put(CACHE_INCUMBENT_PAGE, "1");
            return;
        }
        List<Long> empIds;
        if ("job".equals(type)) {
            empIds = dataBuilder.queryIncumbentEmpIds("job", id);
        } else {
            empIds = dataBuilder.queryIncumbentEmpIds("position", id);
        }
        this.writeIncumbentIdsCache(empIds);
        getPageCache().put(CACHE_INCUMBENT_SIGN, sign);
        getPageCache().put(CACHE_INCUMBENT_PAGE, "1");
    }

    /**
     * 处理前端删除员工指令：从缓存移除 → 向所有可见子面板下发 remove 命令，
     * 前端按 employeeId 移除对应卡片；若缓存中不存在该 id 则跳过。
     *
     * @param eventArgs 员工 ID 字符串
     */
    private void handleRemoveEmployee(String eventArgs) {
        // Accepts a single ID. A parse failure is logged. An ID that is not in the list sends
        // nothing and leaves the cache unchanged.
        if (eventArgs == null || eventArgs.isEmpty()) {
            return;
        }
        List<Long> currentEmployeeIds = getCurrentEmployeeIds();
        if (currentEmployeeIds.isEmpty()) {
            return;
        }
        try {
            // employeeId is a boxed Long, so List.remove below picks the remove(Object) overload
            // and deletes by value; a primitive int would remove by index instead.
            Long employeeId = Long.parseLong(eventArgs.trim());
            // 从缓存移除
            boolean removed = currentEmployeeIds.remove(employeeId);
            if (!removed) {
                return;
            }
            setCurrentEmployeeIds(currentEmployeeIds);
            // 向所有可见子面板下发 remove 命令
            Map<String, Object> removeCommand = new HashMap<>(4);
            removeCommand.put("action", "remove");
            removeCommand.put("employeeId", String.valueOf(employeeId));
            removeCommand.put("times", System.currentTimeMillis());
            // Broadcast to every visible custom control in contentflex, not only the standard
            // panel list.
            sendCommandToAllControls(removeCommand);
        } catch (NumberFormatException ex) {
            logger.info("TalentComparisonPlugin: removeEmployee invalid args: {}", eventArgs);
        }
    }

    /**
     * 处理前端拖拽调整员工顺序指令：同步缓存顺序
     * → 向所有可见子面板下发 move 命令，前端按 employeeId 与 targetEmployeeId 移动卡片。
     *
     * @param eventArgs 逗号分隔字符串，格式 "sourceEmployeeId,targetEmployeeId,before|after"
     */
    private void handleMoveEmployee(String eventArgs) {
        // Example: [A,B,C,D], moving A "after" C. A's index is 0 and C's is 2; removing A gives
        // [B,C,D]; C is found again at 1, so A is inserted at 2, giving [B,C,A,D]. Without looking
        // up the target again, a source placed before the target would land one slot too far.
        if (eventArgs == null || eventArgs.isEmpty()) {
            return;
        }
        List<Long> currentEmployeeIds = getCurrentEmployeeIds();
        if (currentEmployeeIds.isEmpty()) {
            return;
        }
        String[] parts = eventArgs.split(",");
        // Fewer than three parts are ignored; parts beyond the third are not read.
        if (parts.length < 3) {
            return;
        }
        try {
            Long employeeId = Long.parseLong(parts[0].trim());
            Long targetEmployeeId = Long.parseLong(parts[1].trim());
            String position = parts[2].trim();
            // 同步后端缓存顺序
            int oldIndex = currentEmployeeIds.indexOf(employeeId);
            int targetIndex = currentEmployeeIds.indexOf(targetEmployeeId);
            // Either ID missing from the cached list leaves the list unchanged and sends no
            // command.
            if (oldIndex < 0 || targetIndex < 0) {
                return;
            }
            // 移除源，重新定位目标索引后插入
            currentEmployeeIds.remove(oldIndex);
            targetIndex = currentEmployeeIds.indexOf(targetEmployeeId);
            // Any third value other than "before" places the employee after the target.
            int newIndex = "before".equals(position) ? targetIndex : targetIndex + 1;
            currentEmployeeIds.add(newIndex, employeeId);
            setCurrentEmployeeIds(currentEmployeeIds);
            // 向所有可见子面板下发 move 命令（不负载数据）
            Map<String, Object> moveCommand = new HashMap<>(4);
            moveCommand.put("action", "move");
            moveCommand.put("employeeId", String.valueOf(employeeId));
            moveCommand.put("targetEmployeeId", String.valueOf(targetEmployeeId));
            moveCommand.put("position", position);
            moveCommand.put("times", System.currentTimeMillis());
            sendCommandToAllControls(moveCommand);
        } catch (NumberFormatException ex) {
            logger.info("TalentComparisonPlugin: moveEmployee invalid args: {}", eventArgs);
        }
    }

    /**
     * 向 contentflex 下所有可见的自定义控件下发统一命令，前端各自处理
     * remove/move 等结构变更。
     *
     * @param command 命令 Map（含 action / employeeId / position / times 等）
     */
    private void sendCommandToAllControls(Map<String, Object> command) {
        // Only direct children of contentflex that are visible custom controls get the command.
        // Remove and move commands carry no panel data, only IDs and a timestamp.
        Container contentFlex = this.getView().getControl(PANEL_CONTENT_FLEX);
        if (contentFlex == null) {
            return;
        }
        for (Control child : contentFlex.getItems()) {
            if (child instanceof CustomControl && !child.isInvisible()) {
                ((CustomControl) child).setData(command);
            }
        }
    }

    /**
     * 向所有已显示的标准子面板控件推送完整数据（如 refreshData 事件）。
     *
     * @param employeeIds 员工 ID 列表
     */
    private void pushAllControlData(List<Long> employeeIds) {
        // 预备员工的数据上下文
        dataBuilder.prepareEmployeeContext(employeeIds);
        // The facade context is prepared for the whole list and cleared in finally. Panels are
        // visited in STANDARD_CONTROLS order, and jobprofile is not among them.
        try {
            for (String controlKey : STANDARD_CONTROLS) {
                CustomControl control = this.getControl(controlKey);
                // Missing or hidden panels are skipped; they get data again when shown through
                // toggleSectionVisible.
                if (control == null || control.isInvisible()) {
                    continue;
                }
                Map<String, Object> data = buildDataForControl(controlKey, employeeIds);
                if (data != null) {
                    control.setData(data);
                }
            }
        } finally {
            dataBuilder.clearEmployeeContext();
        }
    }

}
