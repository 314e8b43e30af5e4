/*
 * Manual labeling form: after binding, it loads the employee's selected label ids and label
 * metadata, keeps them in the page cache, and sends the rest to the custom control. Each
 * onSelectionChange event overwrites the cached current set. The OK button passes the original
 * set, the current set and the metadata to LabelPortraitAppService.applyLabelChanges and then
 * closes the form. Sets are cached as JSON arrays, so every read parses a fresh copy.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hrti.bussiness.application.portrait.LabelPortraitAppService;

/**
 * 标签管理弹窗插件（手动打标）
 */
public class ManualLabelingPlugin extends AbstractPortraitCardPlugin {

    private static final String BTN_OK = "btnok";
    /**
     * The three keys hold the label ids as loaded, the ids as currently selected, and the metadata
     * JSON; they persist between events so the diff is still available at confirm time.
     */
    private static final String CACHE_KEY_ORIGINAL_IDS = "manualLabeling_originalIds";
    private static final String CACHE_KEY_CURRENT_IDS = "manualLabeling_currentIds";
    private static final String CACHE_KEY_META_MAP = "manualLabeling_metaMap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click would never receive btnok and nothing would be saved.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        pushInitData();
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String eventName = e.getEventName();
        // Unlike the base-info card, the event key is not checked, so an onSelectionChange from
        // any control updates the selection.
        if ("onSelectionChange".equals(eventName)) {
            handleSelectionChange(e.getEventArgs());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (BTN_OK.equals(key)) {
            handleConfirm();
        }
    }

    /**
     * 读取employeeId，查询已选标签，下发前端
     */
    private void pushInitData() {
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.info("ManualLabelingPlugin: employeeId not found, push empty.");
            pushEmpty();
            return;
        }

        try {
            LabelPortraitAppService service = new LabelPortraitAppService();
            Map<String, Object> initData = service.getManualLabelingInitData(employeeId);
            if (initData == null) {
                pushEmpty();
                return;
            }

            // 提取 metaMap 字段
            @SuppressWarnings("unchecked")
            List<String> selectedIds = (List<String>) initData.get("selectedIds");
            // Removing metaMapJson from the map before pushData keeps the metadata on the server
            // in the cache, so it is never sent to the control.
            String metaMapJson = (String) initData.remove("metaMapJson");

            // 缓存原始已选ID和元数据，用于保存时diff
            setOriginalSelectedIds(new HashSet<>(selectedIds));
            // Both sets start equal, so confirming without any selection event passes identical
            // original and current sets.
            setCurrentSelectedIds(new HashSet<>(selectedIds));
            setMetaMapJson(metaMapJson);

            // 下发前端（metaMapJson已移除）
            pushData(initData);
        } catch (Exception ex) {
            // Any failure while loading, including one inside the service, is logged and the form
            // shows the empty state instead of partial data.
            logger.error("ManualLabelingPlugin: pushInitData error", ex);
            pushEmpty();
        }
    }

    /**
     * 处理前端选中变化事件，缓存当前选中状态
     */
    private void handleSelectionChange(String eventArgs) {
        try {
            // The args are expected to be a JSON object with a selectedIds array: for example,
            // {"selectedIds":["11","12","11"]} gives the set {11, 12}. A missing array clears the
            // selection, while unparsable args are logged and the previous selection stays cached.
            JSONObject json = JSONObject.parseObject(eventArgs);
            JSONArray arr = json.getJSONArray("selectedIds");
            Set<String> ids = new HashSet<>();
            if (arr != null) {
                for (int i = 0; i < arr.size(); i++) {
                    ids.add(arr.getString(i));
                }
            }
            setCurrentSelectedIds(ids);
        } catch (Exception ex) {
            logger.error("ManualLabelingPlugin: parse selectionChange error", ex);
        }
    }

    /**
     * 确认保存按钮：从缓存读取原始和当前选中ID，交由服务应用标签变更后关闭页面
     */
    private void handleConfirm() {
        Long employeeId = getEmployeeId();
        if (employeeId == null) {
            logger.warn("ManualLabelingPlugin: employeeId is null on confirm.");
            return;
        }

        Set<String> originalIds = getOriginalSelectedIds();
        Set<String> currentIds = getCurrentSelectedIds();
        String metaMapJson = getMetaMapJson();

        try {
            LabelPortraitAppService service = new LabelPortraitAppService();
            // The original set is replaced by the current one only after applyLabelChanges
            // returns. On an exception the form stays open with the old original set, so a retry
            // diffs against the same baseline.
            service.applyLabelChanges(employeeId, originalIds, currentIds, metaMapJson);
            // 保存后，更新缓存的原始ID为当前ID
            setOriginalSelectedIds(new HashSet<>(currentIds));
            getView().close();
        } catch (Exception ex) {
            logger.error("ManualLabelingPlugin: handleConfirm error", ex);
        }
    }

    // ==================== 缓存读写 ====================

    private Set<String> getOriginalSelectedIds() {
        String json = this.getView().getPageCache().get(CACHE_KEY_ORIGINAL_IDS);
        // An absent or empty cache entry reads as an empty set, so a confirm before initialization
        // sends two empty sets.
        if (json == null || json.isEmpty()) {
            return new HashSet<>();
        }
        return new HashSet<>(JSONArray.parseArray(json, String.class));
    }

    private void setOriginalSelectedIds(Set<String> ids) {
        this.getView().getPageCache().put(CACHE_KEY_ORIGINAL_IDS, JSONArray.toJSONString(new ArrayList<>(ids)));
    }

    private Set<String> getCurrentSelectedIds() {
        String json = this.getView().getPageCache().get(CACHE_KEY_CURRENT_IDS);
        if (json == null || json.isEmpty()) {
            return new HashSet<>();
        }
        return new HashSet<>(JSONArray.parseArray(json, String.class));
    }

    private void setCurrentSelectedIds(Set<String> ids) {
        this.getView().getPageCache().put(CACHE_KEY_CURRENT_IDS, JSONArray.toJSONString(new ArrayList<>(ids)));
    }

    private String getMetaMapJson() {
        return this.getView().getPageCache().get(CACHE_KEY_META_MAP);
    }

    private void setMetaMapJson(String json) {
        // A null metadata string leaves any previously cached value in place, and getMetaMapJson
        // then returns that value or null.
        if (json != null) {
            this.getView().getPageCache().put(CACHE_KEY_META_MAP, json);
        }
    }
}
