/*
 * Employee labels (hrti_emplabel -> hrti_label): the labels an employee holds, the manual labeling
 * dialog's init data, and applying the labels picked and dropped there.
 */
package kd.hr.hrti.bussiness.application.portrait;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 标签画像应用服务
 */
public class LabelPortraitAppService {

    /**
     * The same string drives both the select list and the map keys, so the key names match the
     * columns. group is a reference and is sent as its name.
     */
    private static final String LABEL_FIELDS = "id,name,group";

    /**
     * 人员已打的标签
     */
    public List<Map<String, Object>> listEmployeeLabels(Long employeeId) {
        // Label ids come from the employee's hrti_emplabel rows. The labels themselves are read
        // from hrti_label and ordered by group, then id.
        DynamicObject[] labels = new HRBaseServiceHelper("hrti_label").query(LABEL_FIELDS,
                new QFilter[]{new QFilter("id", "in", labelIds(employeeId))}, "group,id");
        return PortraitRows.toMaps(labels, LABEL_FIELDS);
    }

    /**
     * 手动打标初始数据：可选标签 list、已选标签 selectedIds、标签元数据 metaMapJson（标签id -> 名称）
     */
    public Map<String, Object> getManualLabelingInitData(Long employeeId) {
        // A null filter reads every label, so the dialog lists the full catalogue, not only the
        // employee's labels.
        DynamicObject[] labels = new HRBaseServiceHelper("hrti_label").query(LABEL_FIELDS, null, "group,id");
        Map<String, Object> data = PortraitRows.listOf(PortraitRows.toMaps(labels, LABEL_FIELDS));
        List<String> selectedIds = new ArrayList<>();
        // The ids are turned to text so they compare equal to the id strings that toMaps puts in
        // list.
        labelIds(employeeId).forEach(id -> selectedIds.add(String.valueOf(id)));
        data.put("selectedIds", selectedIds);
        Map<String, String> metaMap = new LinkedHashMap<>();
        for (DynamicObject label : labels) {
            // Metadata keys are text ids. applyLabelChanges accepts an added id only if it is a
            // key here.
            metaMap.put(label.getString("id"), label.getString("name"));
        }
        // Sent as a JSON string so the dialog can hand it back unchanged to applyLabelChanges.
        data.put("metaMapJson", JSON.toJSONString(metaMap));
        return data;
    }

    /**
     * 应用标签变更：新增 current 中新选的（须在元数据中），删除 original 中取消的
     */
    public void applyLabelChanges(Long employeeId, Set<String> original, Set<String> current, String metaMapJson) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrti_emplabel");
        List<Long> dropped = new ArrayList<>();
        // Example: original {1,2} and current {2,3} drop 1. A non-numeric id makes Long.valueOf
        // throw before anything is deleted.
        original.stream().filter(id -> !current.contains(id)).forEach(id -> dropped.add(Long.valueOf(id)));
        if (!dropped.isEmpty()) {
            // Deletes only this employee's rows for the dropped labels, and does so before any
            // insert.
            helper.deleteByFilter(new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("label", "in", dropped)});
        }
        // With a null metadata string the map is empty, so nothing gets added.
        JSONObject metaMap = metaMapJson == null ? new JSONObject() : JSON.parseObject(metaMapJson);
        List<DynamicObject> added = new ArrayList<>();
        for (String id : current) {
            // In the same example, 3 is added only if the metadata holds key "3"; ids still in
            // original are never inserted twice.
            if (!original.contains(id) && metaMap.containsKey(id)) {
                DynamicObject row = helper.generateEmptyDynamicObject();
                row.set("employee_id", employeeId);
                row.set("label_id", Long.valueOf(id));
                added.add(row);
            }
        }
        if (!added.isEmpty()) {
            // All new rows are saved in one call, and only when at least one was built.
            helper.save(added.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Returns one id per hrti_emplabel row, ordered by row id, keeping any repeats.
     */
    private List<Long> labelIds(Long employeeId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("hrti_emplabel").query("label",
                new QFilter[]{new QFilter("employee", "=", employeeId)}, "id")) {
            ids.add(row.getLong("label"));
        }
        return ids;
    }
}
