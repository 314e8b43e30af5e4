/*
 * Drives an HR edit form for a capability storage record. It keeps a multi-select of capability
 * items in step with an entry grid, and chains job sequence, family, class and job selections. It
 * also toggles the visibility, required state and enabled state of scope fields from the type and
 * range type. Field edits go through propertyChanged to private helpers, F7 lookups are narrowed
 * in beforeF7Select, and choosing jobs in afterF7Select back-fills the three parent levels. The
 * page cache carries one-shot "true" flags per level so those back-filled writes do not clear the
 * chosen jobs, and init blocks plus setDataChanged(false) keep program writes from flagging the
 * record as edited.
 */
package kd.hr.hrti.formplugin.web.capacity;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.form.control.Hint;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrti.bussiness.application.CapacityApplicationService;
import kd.hr.hrti.bussiness.application.external.HbjmJobApplicationService;
import kd.hr.hrti.bussiness.domain.capacity.enums.CapacityStorageRangeTypeEnum;
import kd.hr.hrti.bussiness.domain.capacity.enums.CapacityStorageTypeEnum;
import kd.hr.hrti.common.util.CommUtils;

/**
 * Registers itself as both the before and after F7 listener. The only field is the logger, so all
 * working state lives in the model, the view and the page cache.
 */
public class CapacityStoragePlugin extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener{

    private static final Log logger = LogFactory.getLog(CapacityApplicationService.class);

    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        // Each lookup registered here is told apart in beforeF7Select by its property name; only
        // capjob also gets afterF7Select, which back-fills the parent levels from the picked jobs.
        MulBasedataEdit capstorjobseq = this.getControl("capstorjobseq");
        capstorjobseq.addBeforeF7SelectListener(this);

        MulBasedataEdit capstorjobfamily = this.getControl("capstorjobfamily");
        capstorjobfamily.addBeforeF7SelectListener(this);

        MulBasedataEdit capstorjobclass = this.getControl("capstorjobclass");
        capstorjobclass.addBeforeF7SelectListener(this);

        MulBasedataEdit capjob = this.getControl("capjob");
        capjob.addBeforeF7SelectListener(this);
        capjob.addAfterF7SelectListener(this);

        // The capability item multi-select is filtered by a data permission rule before it opens,
        // and its selection is turned into entry rows in propertyChanged.
        MulBasedataEdit items = this.getControl("capitemclick");
        items.addBeforeF7SelectListener(this);

        //工具栏按钮事件
        this.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // The addentry button does not add a row itself. It reloads the multi-select from the
        // current rows and opens its lookup, so the user edits the whole set and propertyChanged
        // rebuilds the grid from it.
        if ("addentry".equals(itemKey)) {
            // Preloading matters because setCapacityItemEntity deletes every row before recreating
            // them, so items missing from the multi-select would be dropped from the grid.
            setCapacityItemsValue();
            MulBasedataEdit capItemClick = this.getControl("capitemclick");
            capItemClick.click();
        }
    }
    /**
     * 编辑状态时把分录中的能力项赋值给多选字段
     */
    @Override //打开前
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 编辑状态的时候
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only edit mode copies rows into the multi-select here; in other states the field is left
        // as it was loaded.
        if(OperationStatus.EDIT.equals(status)){
            setCapacityItemsValue();
        }
    }

    /**
     * 设置多选基础资料
     */
    private void setCapacityItemsValue(){
        // The write happens inside beginInit/endInit so this program-driven setValue is not
        // handled like a user edit that would rebuild the grid. Example: rows holding capitem ids
        // 11 and 12 give capitemclick the array [11, 12].
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        //取分录中的能力项id
        Long[] capItemIds = this.getModel().getEntryEntity("entryentity")
                .stream()
                .map(dynamicObject -> dynamicObject.getLong("capitem_id"))
                .toArray(Long[]::new);
        //赋值给能力项多选字段
        this.getModel().setValue("capitemclick", capItemIds);
        // Also clears the field's changed mark, so copying rows in does not by itself make the
        // form report unsaved changes.
        CommUtils.setPropertyNotDataChanged(this.getModel(), "capitemclick");
        model.endInit();
    }

    /**
     * 页面数据赋值后设置字段的显示、必填和可用性
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Re-applies, from the loaded values, the same rules that propertyChanged applies on edits
        // for type, country and org limits, and range type.
        showSubjectRangeChange();
        showCountryAndOrgNot();
        this.jobAndPostMustInput();
        // 新增状态的时候,判断字段的可用性
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // On a new record each level is enabled only when its parent has values, and
        // mulFieldDoEnable also empties it; capjob is then enabled whatever the levels hold.
        if(OperationStatus.ADDNEW.equals(status)){
            this.mulFieldDoEnable("capstorjobseq" ,"capstorjobfamily");
            this.mulFieldDoEnable("capstorjobfamily" ,"capstorjobclass");
            this.mulFieldDoEnable("capstorjobclass" ,"capjob");
            this.getView().setEnable(true, "capjob");
        }
        // Set last so the writes above, such as orgnot and the nulls from mulFieldDoEnable, do not
        // leave a freshly shown form marked as modified.
        this.getModel().setDataChanged(false);
    }

    /**
     * 加载数据后展示限制国家和组织
     */
    private void showCountryAndOrgNot(){
        // An empty collection means unrestricted. The country list can only clear countrynot,
        // while the org list drives orgnot both ways and enables capacityorg only when it has
        // entries.
        DynamicObjectCollection country = (DynamicObjectCollection) this.getModel().getValue("country");
        DynamicObjectCollection org = (DynamicObjectCollection) this.getModel().getValue("capacityorg");
        // countrynot is never set true here, so an empty country list keeps whatever countrynot
        // value was loaded.
        if(country.size()>0){
            this.getModel().setValue("countrynot", false);
        }
        if(org.size()>0){
            this.getModel().setValue("orgnot", false);
            this.getView().setEnable(true,"capacityorg" );
        }else {
            this.getModel().setValue("orgnot", true);
            this.getView().setEnable(false,"capacityorg" );
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // The page cache holds the one-shot flags that afterF7Select writes before it back-fills
        // the job levels.
        IPageCache pageCache = this.getView().getPageCache();
        String name = args.getProperty().getName();
        // 如控制展示主体适用范围
        if ("type".equals(name)) {
            // 显示主体适用范围
            showSubjectRangeChange();
            // 展示范围发生变换时，同步更新关联页面赋值
            setValueBySubjectRangeChange();
        }
        // 如果选择国家，则需设置对应的限制国家或其他内容
        this.setCountryControlVisible(name);
        // 如果选择组织，则需设置对应的限制组织或其他内容
        this.setOrgControlVisible(name);
        // 如果选择管理者，则需设置对应的是否管理员展示或其他内容
        this.setAdminControlVisible(name);

        // A change to a level clears capjob unless afterF7Select flagged the write with "true". In
        // that case the flag is consumed instead, so the next user edit of that level clears jobs
        // again.
        if("capstorjobseq".equals(name)){
            if( !"true".equals(pageCache.get("capstorjobseq")) ){
                //清空职位
                this.getModel().setValue("capjob",null);
            }else{
                //清除缓存
                pageCache.put("capstorjobseq", null);
            }
            // Then the family is enabled only if sequences remain, and it is emptied; the class
            // level below has no such call, so capjob stays enabled.
            this.mulFieldDoEnable("capstorjobseq" ,"capstorjobfamily");
        }
        if("capstorjobfamily".equals(name)){
            if( !"true".equals(pageCache.get("capstorjobfamily")) ){
                //清空职位
                this.getModel().setValue("capjob",null);
            }else{
                //清除缓存
                pageCache.put("capstorjobfamily", null);
            }
            this.mulFieldDoEnable("capstorjobfamily" ,"capstorjobclass");
        }
        if("capstorjobclass".equals(name)){
            if( !"true".equals(pageCache.get("capstorjobclass")) ){
                //清空职位
                this.getModel().setValue("capjob",null);
            }else{
                //清除缓存
                pageCache.put("capstorjobclass", null);
            }
        }
        // 手动添加子表分录数据
        if ("capitemclick".equals(name)) {
            // Each element of the multi-select points at its item through fbasedataid_id. The
            // resulting list drives a full rebuild of entryentity, so deselecting an item removes
            // its row.
            MulBasedataDynamicObjectCollection value = (MulBasedataDynamicObjectCollection)this.getModel().getValue("capitemclick");
            //获得能力项的id集合
            List<Long> capacityItemIds = value.stream()
                    .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
            setCapacityItemEntity(capacityItemIds);
        }
        // A range type change refreshes the hint texts, recomputes the job and post required
        // flags, and clears every job-level and post selection made under the previous range type.
        if("rangetype".equals(name)){
            // The remote call gets the entity name, the hintap key and the current data entity,
            // and returns hint texts keyed by id, or null when none; each entry is pushed into the
            // Hint control under its id.
            Map<Long, String> promptMap = (Map<Long, String>)HRMServiceHelper.invokeHRMPService("hrcs","IHRCSService", "queryPromptIdAndContent",new Object[]{this.getModel().getDataEntityType().getName(),"hintap" ,this.getModel().getDataEntity()});
            logger.info("能力库提示语接口返回信息："+ (CollectionUtils.isEmpty(promptMap) ? promptMap :promptMap.toString()));
            Hint hint = this.getControl("hintap");
            if (!CollectionUtils.isEmpty(promptMap)) {
                for (Map.Entry<Long,String> entry: promptMap.entrySet()) {
                    hint.setContent(entry.getKey(), entry.getValue());
                }
            }
            // 职务和岗位的必填
            this.jobAndPostMustInput();
            // 清空控制范围
            this.cleanProfessionalControl();
        }
    }

    /**
     * 展示范围发生变换时，同步更新关联页面赋值
     */
    private void setValueBySubjectRangeChange() {
        // PROFESSIONAL resets country, org and admin scope to unrestricted: both "not" flags true,
        // both lists emptied, isadminnot true and the other two false. GENERAL or MANAGEAL instead
        // clears the job levels and post. Any other value changes nothing.
        String type = (String) this.getModel().getValue("type");
        if (CapacityStorageTypeEnum.PROFESSIONAL.getNumber().equals(type)){
            this.getModel().setValue("countrynot",true);
            this.getModel().setValue("orgnot",true);
            this.getModel().setValue("country",null);
            this.getModel().setValue("capacityorg",null);
            this.getModel().setValue("isadminnot",true);
            this.getModel().setValue("isadminfalse", false);
            this.getModel().setValue("isadmintrue",false);
        } else if ((CapacityStorageTypeEnum.GENERAL.getNumber().equals(type) || CapacityStorageTypeEnum.MANAGEAL.getNumber().equals(type))) {
            this.cleanProfessionalControl();
        }
    }

    /**
     * 适用范围发生切换时，清空部分字段
     */
    private void cleanProfessionalControl(){
        // Empties all four job fields and the post. capjob is nulled explicitly here even though
        // the level change handlers may already clear it.
        this.getModel().setValue("capstorjobseq",null);
        this.getModel().setValue("capstorjobfamily",null);
        this.getModel().setValue("capstorjobclass",null);
        this.getModel().setValue("capjob",null);

        this.getModel().setValue("post",null);
    }

    /**
     * 如果选择管理者，则需设置对应的是否管理员展示或其他内容
     *
     * @param name 变化的字段标识
     */
    private void setAdminControlVisible(String name) {
        // 选择了是否管理员中的“不限”时，其他两选项取消勾选
        if ("isadminnot".equals(name) && (Boolean) this.getModel().getValue("isadminnot")) {
            // The three flags act as a radio group: checking one unchecks the other two, and the
            // follow-on false writes stop there because each branch needs its own field to be
            // true. Unchecking a flag changes nothing, so all three can end up false.
            this.getModel().setValue("isadmintrue",false);
            this.getModel().setValue("isadminfalse",false);
        }
        // 选择了是否管理员中的“是”时，其他两选项取消勾选
        if ("isadmintrue".equals(name) && (Boolean) this.getModel().getValue("isadmintrue")) {
            this.getModel().setValue("isadminnot",false);
            this.getModel().setValue("isadminfalse",false);
        }
        // 选择了是否管理员中的“否”时，其他两选项取消勾选
        if ("isadminfalse".equals(name) && (Boolean) this.getModel().getValue("isadminfalse")) {
            this.getModel().setValue("isadminnot",false);
            this.getModel().setValue("isadmintrue",false);
        }
    }

    /**
     * 如果选择国家，则需设置对应的限制国家或其他内容
     *
     * @param name 变化的字段标识
     */
    private void setCountryControlVisible(String name) {
        // 选择了不限国家时，国家非必填并清空，否则国家必填
        if ("countrynot".equals(name)) {
            // When countrynot is checked the country list is no longer required and is emptied and
            // redrawn. When it is unchecked the list becomes required; its enabled state is not
            // touched here.
            Boolean countryNot = (Boolean) this.getModel().getValue("countrynot");
            MulBasedataEdit mulBasedataEdit = this.getControl("country");
            if (countryNot) {
                mulBasedataEdit.setMustInput(false);
                this.getModel().setValue("country",null);
                this.getView().updateView("country");
            } else {
                mulBasedataEdit.setMustInput(true);
            }
        }
    }

    /**
     * 如果选择组织，则需设置对应的限制组织或其他内容
     *
     * @param name 变化的字段标识
     */
    private void setOrgControlVisible(String name) {
        // 选择了不限组织时，组织非必填、禁用并清空，否则组织必填并可用
        if ("orgnot".equals(name)) {
            // Unlike country, checking orgnot also disables capacityorg and unchecking re-enables
            // it, which matches the state that showCountryAndOrgNot sets at load time.
            Boolean orgNot = (Boolean) this.getModel().getValue("orgnot");
            MulBasedataEdit mulBasedataEdit = this.getControl("capacityorg");
            if (orgNot) {
                mulBasedataEdit.setMustInput(false);
                this.getView().setEnable(false,"capacityorg" );
                this.getModel().setValue("capacityorg",null);
                this.getView().updateView("capacityorg");
            } else {
                mulBasedataEdit.setMustInput(true);
                this.getView().setEnable(true,"capacityorg" );
            }
        }
    }

    /**
     * 设置子分录内容
     *
     * @param capacityItemIds 能力项id集合
     */
    private void setCapacityItemEntity(List<Long> capacityItemIds) {
        // Rows are always deleted first, so an empty or null list leaves the grid empty. Otherwise
        // one row is created per id in list order, and a repeated id gives a repeated row.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("entryentity");
        if (CollectionUtils.isEmpty(capacityItemIds)) {
            return;
        }
        // Only the capitem column is filled, in one batch inside the init block, and the grid is
        // redrawn after endInit. Example: ids [5, 9] give two rows holding capitem 5 and 9.
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField("capitem");
        for (Long id : capacityItemIds) {
            setter.addRow(new Object[]{id});
        }
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 职务和岗位的必填
     */
    private void jobAndPostMustInput() {
        // JOB requires only the sequence and POST only the post, and both hide the two labels.
        // JOBANDPOST requires both and shows the labels. Any other rangetype leaves the controls
        // as they were.
        BasedataEdit jobSeq = this.getControl("capstorjobseq");
        BasedataEdit post = this.getControl("post");

        if(CapacityStorageRangeTypeEnum.JOB.getNumber().equals(this.getModel().getValue("rangetype"))){
            jobSeq.setMustInput(true);
            post.setMustInput(false);
            this.getView().setVisible(false,"joblabelap","postlabelap" );
        }
        if(CapacityStorageRangeTypeEnum.POST.getNumber().equals(this.getModel().getValue("rangetype"))){
            jobSeq.setMustInput(false);
            post.setMustInput(true);
            this.getView().setVisible(false,"joblabelap","postlabelap" );
        }
        if(CapacityStorageRangeTypeEnum.JOBANDPOST.getNumber().equals(this.getModel().getValue("rangetype"))){
            jobSeq.setMustInput(true);
            post.setMustInput(true);
            this.getView().setVisible(true,"joblabelap","postlabelap" );
        }
    }

    /**
     * 根据当前字段是否有值设置下级字段的可用性，并清空下级字段
     *
     * @param field 当前字段
     * @param nextField 下级字段
     */
    private void mulFieldDoEnable(String field ,String nextField) {
        // The next field is enabled only when the current collection is non-empty, and it is set
        // to null either way, so a new choice always discards the lower level. Example: two
        // sequences picked means family is enabled and emptied; no sequences means family is
        // disabled and emptied.
        DynamicObjectCollection fieldList = (DynamicObjectCollection)this.getModel().getValue(field);
        if(fieldList.size() > 0){
            this.getView().setEnable(true,nextField);
        }else{
            this.getView().setEnable(false,nextField);
        }
        this.getModel().setValue(nextField, null);
    }

    /**
     * 动态显示主体适用范围
     */
    private void showSubjectRangeChange() {
        // PROFESSIONAL shows subjectrange1 instead of subjectrange0. Any other type shows
        // subjectrange0, and flexpanelap1 is then hidden for GENERAL, shown for MANAGEAL and left
        // as it is for any other value, null included.
        String type = (String) this.getModel().getValue("type");
        if (CapacityStorageTypeEnum.PROFESSIONAL.getNumber().equals(type)){
            this.getView().setVisible(Boolean.FALSE, "subjectrange0");
            this.getView().setVisible(Boolean.TRUE, "subjectrange1");
        } else {
            this.getView().setVisible(Boolean.TRUE, "subjectrange0");
            this.getView().setVisible(Boolean.FALSE, "subjectrange1");
            if (CapacityStorageTypeEnum.GENERAL.getNumber().equals(type)) {
                this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
            } else if (CapacityStorageTypeEnum.MANAGEAL.getNumber().equals(type)) {
                this.getView().setVisible(Boolean.TRUE, "flexpanelap1");
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();
        String name = beforeF7SelectEvent.getProperty().getName();
        Long userId = RequestContext.get().getCurrUserId();
        // The capability item lookup gets the data rule returned for the current user and the
        // app's metadata id. A null rule adds no filter, so the lookup is then not narrowed here.
        if("capitemclick".equals(name)){
            String appId = AppMetadataCache.getAppInfo("tdcs").getId();
            //通过dataentity字段走数据权限
            QFilter dataRuleFilter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                    "getDataRule",new Object[]{userId,appId, "hbss_capacityitem", "47150e89000000ac", null });
            if(null != dataRuleFilter){
                beforeF7SelectEvent.addCustomQFilter(dataRuleFilter);
            }
        }

        // Families are limited to those of the chosen sequences, whose ids are read through
        // fbasedataid.id. With no sequence chosen the id list is empty, but the family field is
        // then normally disabled by mulFieldDoEnable.
        if("capstorjobfamily".equals(name)){
            DynamicObjectCollection jobSeq = (DynamicObjectCollection) this.getModel().getValue("capstorjobseq");
            List<Long> jobSeqIds = jobSeq.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            DynamicObject[] familyBySeq = hbjmJobApplicationService.getFamilyBySeq(jobSeqIds);
            List<Long> jobFamilyIds = Arrays.stream(familyBySeq).map(item -> item.getLong("id")).collect(Collectors.toList());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id","in",jobFamilyIds));
        }

        // Classes are limited in the same way, from the families currently chosen.
        if("capstorjobclass".equals(name)){
            DynamicObjectCollection jobFamily = (DynamicObjectCollection) this.getModel().getValue("capstorjobfamily");
            List<Long> jobFamilyIds = jobFamily.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            DynamicObject[] classByFamily = hbjmJobApplicationService.getClassByFamily(jobFamilyIds);
            List<Long> jobClassIds = Arrays.stream(classByFamily).map(item -> item.getLong("id")).collect(Collectors.toList());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id","in",jobClassIds));
        }

        // Each job level that has values adds its own in-filter on the job lookup, so a job must
        // match every non-empty level. An empty level adds no filter, so it does not narrow the
        // jobs.
        if("capjob".equals(name)){
            DynamicObjectCollection jobSeq = (DynamicObjectCollection) this.getModel().getValue("capstorjobseq");
            List<Long> jobSeqIds = jobSeq.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(jobSeqIds)){
                beforeF7SelectEvent.addCustomQFilter(new QFilter("jobseq","in",jobSeqIds));
            }
            
            DynamicObjectCollection jobFamily = (DynamicObjectCollection) this.getModel().getValue("capstorjobfamily");
            List<Long> jobFamilyIds = jobFamily.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(jobFamilyIds)){
                beforeF7SelectEvent.addCustomQFilter(new QFilter("jobfamily","in",jobFamilyIds));
            }

            DynamicObjectCollection jobClass = (DynamicObjectCollection) this.getModel().getValue("capstorjobclass");
            List<Long> jobClassIds = jobClass.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(jobClassIds)){
                beforeF7SelectEvent.addCustomQFilter(new QFilter("jobclass","in",jobClassIds));
            }
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();

        IPageCache pageCache = this.getView().getPageCache();
        // Only a MulBasedataEdit source yields a key; any other source leaves key null and the
        // method does nothing.
        Object source = afterF7SelectEvent.getSource();

        String key = null;
        if (source instanceof MulBasedataEdit) {
            MulBasedataEdit mulBasedataEdit = (MulBasedataEdit)source;
            key = mulBasedataEdit.getKey();
        }
        if ("capjob".equals(key)) {
            // Reads the jobs just picked and derives their sequence, family and class from the job
            // HR data, with sets removing duplicates. Example: jobs J1 and J2 share sequence S and
            // family F but have classes C1 and C2, giving sequences {S}, families {F} and classes
            // {C1, C2}.
            MulBasedataDynamicObjectCollection value = (MulBasedataDynamicObjectCollection)this.getModel().getValue("capjob");
            //获得职位的id集合
            List<Long> capJobIds = value.stream()
                    .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
            if(capJobIds.size()>0){
                DynamicObject[] jobHrData = hbjmJobApplicationService.getJobHrData(capJobIds);
                Set<Long> jobSeqIds = new HashSet<>(16);
                Set<Long> jobFamilyIds = new HashSet<>(16);
                Set<Long> jobClassIds = new HashSet<>(16);
                for(DynamicObject dynamicObject : jobHrData){
                    jobSeqIds.add(dynamicObject.getLong("jobseq"));
                    jobFamilyIds.add(dynamicObject.getLong("jobfamily"));
                    jobClassIds.add(dynamicObject.getLong("jobclass"));
                }
                
                // Each flag is put just before its level is written, so that level's branch in
                // propertyChanged consumes the flag instead of clearing capjob.
                pageCache.put("capstorjobseq", "true");
                this.getModel().setValue("capstorjobseq", jobSeqIds.toArray());
                
                pageCache.put("capstorjobfamily", "true");
                this.getModel().setValue("capstorjobfamily", jobFamilyIds.toArray());
                
                pageCache.put("capstorjobclass", "true");
                this.getModel().setValue("capstorjobclass", jobClassIds.toArray());
            }
        // capjob is written back last with the picked ids, after the level writes and their change
        // handlers have run; with no jobs picked it gets an empty array.
        this.getModel().setValue("capjob", capJobIds.toArray());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 提交成功之后标记数据未改变
        if ("submit".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭页面时将能力项多选字段的改变设置为未改变
        CommUtils.setPropertyNotDataChanged(this.getModel(), "capitemclick");
    }
}
