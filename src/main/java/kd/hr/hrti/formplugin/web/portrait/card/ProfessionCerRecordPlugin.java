/*
 * Fills a read-only portrait card with an employee's professional titles, qualification
 * certificates and patents, each read from its own person-attachment entity. beforeBindData takes
 * the employee id from the parent view's custom parameters and runs the three build methods. Each
 * build method sorts its records by date, writes the first two names into fixed fields, and joins
 * the rest into one page-cache string stored under the key of a hover label. beforeShowTips reads
 * that string back by the same key, so the cache keys must match the label keys registered in
 * registerListener.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;
import kd.hr.hrti.common.util.CommUtils;
import kd.hr.hrti.formplugin.formservice.FormCommonService;

/**
 * 人像详情卡片插件
 *
 **/
public class ProfessionCerRecordPlugin extends HRDynamicFormBasePlugin implements TipsListener {

    private static final Log LOG = LogFactory.getLog(PersonalSkillsPlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // All three labels share this plugin as their tips listener, and beforeShowTips tells them
        // apart by control key.
        Label moreProTiTips = this.getControl("moreproti");
        Label moreProQuaTips = this.getControl("moreproqua");
        Label morePatentTips = this.getControl("morepatent");
        moreProTiTips.addTipsListener(this);
        moreProQuaTips.addTipsListener(this);
        morePatentTips.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            // The value is parsed from its string form, so a numeric object or a numeric string
            // both work; a non-numeric value throws NumberFormatException.
            long perId = Long.parseLong(String.valueOf(customParams.get("employee")));
            buildTitleInfo(perId);
            buildProQuaInfo(perId);
            buildPatentInfo(perId);
        }else{
            // Without an employee none of the build methods runs, so the three overflow labels are
            // hidden here instead.
            getView().setVisible(Boolean.FALSE,"moreproti", "moreproqua", "morepatent");
        }

    }

    /**
     * 构建专利发明信息
     * @param empId 人员id
     */
    private void buildPatentInfo(long empId){
        EmployeeDomainService employeeDomainService = new EmployeeDomainService();
        DynamicObject[] queryPerExpData = employeeDomainService
                .listPersonAttachs("hrpi_rsmpatinv", "ptstartdate,patentname",
                        new QFilter("employee", "=", empId));
        List<Map<String, Object>> patents = Arrays.stream(queryPerExpData).map(value ->
                HRDynamicObjectUtils.convertDynamicObjectToMap(value)).collect(Collectors.toList());
        // Stays false unless a record at index two or later has a name, so with zero, one or two
        // patents the hover label is hidden.
        boolean morePatentIsVisible = false;
        if (!CollectionUtils.isEmpty(patents)){
            // The order from CommUtils.dateComparator on the start date decides which two patents
            // are shown directly and which go into the hover text.
            List<Map<String, Object>> sortPatentInfo = patents.stream().filter(item -> item.get("patentname") != null).sorted(
                    Comparator.comparing(item -> item.get("ptstartdate"), CommUtils.dateComparator()))
                    .collect(Collectors.toList());
            IPageCache pageCache = this.getPageCache();
            List<String> moreLabel = Lists.newArrayList();
            for (int i=0;i<sortPatentInfo.size();i++){
                if(sortPatentInfo.get(i).get("patentname")!=null){
                    // The patent name is a multilingual value, and only the text for the current
                    // locale is shown.
                    String patentName = ((OrmLocaleValue) sortPatentInfo.get(i).get("patentname")).getLocaleValue();
                    if (i == 0){
                        this.getModel().setValue("patent1", patentName);
                    }else if (i == 1){
                        this.getModel().setValue("patent2", patentName);
                    }else {
                        // For example, with five named patents, indexes 0 and 1 fill patent1 and
                        // patent2, and indexes 2 to 4 are collected in moreLabel.
                        morePatentIsVisible = true;
                        moreLabel.add(patentName);
                        // The text is cached once, on the last index, after every overflow name
                        // has been added; three overflow names become one string separated by 、.
                        if (i == sortPatentInfo.size()-1){
                            pageCache.put("morepatent", String.join("、", moreLabel));
                        }
                    }
                }
            }
        }
        // This runs even when no records exist, so the label is hidden for an employee without
        // patents.
        this.getView().setVisible(morePatentIsVisible,"morepatent");

    }

    /**
     * 构建资格证书信息
     * @param empId 人员id
     */
    private void buildProQuaInfo(long empId){
        EmployeeDomainService employeeDomainService = new EmployeeDomainService();
        DynamicObject[] queryPerExpData = employeeDomainService
                .listPersonAttachs("hrpi_perocpqual", "isnofixedterm,expirationdate,gettime,qualification.name",
                        new QFilter("employee", "=", empId));
        List<Map<String, Object>> proQua = Arrays.stream(queryPerExpData).map(value ->
                HRDynamicObjectUtils.convertDynamicObjectToMap(value)).collect(Collectors.toList());
        boolean moreProQuaIsVisible = false;
        if (!CollectionUtils.isEmpty(proQua)){
            Date currDate = HRDateTimeUtils.truncateDate(new Date());
            // Keeps certificates that have no fixed term, have no expiry date, or whose expiry
            // date is not before today with the time cut off; a certificate that expired yesterday
            // is dropped, and one that expires today is kept.
            List<Map<String, Object>> filterProQua = proQua.stream().filter(proQuaDetail ->
                            (Boolean)proQuaDetail.get("isnofixedterm") || Objects.isNull(proQuaDetail.get("expirationdate"))
                            || !HRDateTimeUtils.dayBefore(proQuaDetail.get("expirationdate"), currDate))
                    .collect(Collectors.toList());


            // Only certificates that pass the filter are ranked by gettime, so expired ones never
            // reach the fields or the hover text.
            List<Map<String, Object>> sortProQuaInfo = filterProQua.stream().sorted(
                    Comparator.comparing(item -> item.get("gettime"), CommUtils.dateComparator()))
                    .collect(Collectors.toList());
            IPageCache pageCache = this.getPageCache();
            List<String> moreLabel = Lists.newArrayList();
            for (int i=0;i<sortProQuaInfo.size();i++){
                // The qualification entry is read as a referenced object, and its display name
                // comes from HRDyObjectPropUtil.getName.
                DynamicObject proQuaInfo = (DynamicObject) sortProQuaInfo.get(i).get("qualification");
                String strName = HRDyObjectPropUtil.getName(proQuaInfo);
                if (i == 0){
                    this.getModel().setValue("proqua1", strName);
                }else if (i == 1){
                    this.getModel().setValue("proqua2", strName);
                }else {
                    moreProQuaIsVisible = true;
                    moreLabel.add(strName);
                    if (i == sortProQuaInfo.size()-1){
                        // This holds the third and later valid certificates, for example two names
                        // when four certificates pass the filter.
                        pageCache.put("moreproqua", String.join("、", moreLabel));
                    }
                }
            }
        }
        // The label is hidden when two or fewer certificates are still valid, including when all
        // of them have expired.
        this.getView().setVisible(moreProQuaIsVisible,"moreproqua");
    }

    /**
     * 构建职称信息
     * @param empId 人员id
     */
    private void buildTitleInfo(long empId) {
        //获取相关信息
        EmployeeDomainService employeeDomainService = new EmployeeDomainService();
        DynamicObject[] queryPerExpData = employeeDomainService
                .listPersonAttachs("hrpi_perprotitle", "awardtime,professional.name",
                        new QFilter("employee", "=", empId));
        List<Map<String, Object>> proTi = Arrays.stream(queryPerExpData).map(value ->
                HRDynamicObjectUtils.convertDynamicObjectToMap(value)).collect(Collectors.toList());
        boolean moreProTiIsVisible = false;
        if (!CollectionUtils.isEmpty(proTi)){
            // Titles are ranked by award time before the first two fill proti1 and proti2.
            List<Map<String, Object>> sortProTiInfo = proTi.stream().sorted(
                    Comparator.comparing(item -> item.get("awardtime"), CommUtils.dateComparator()))
                    .collect(Collectors.toList());
            IPageCache pageCache = this.getPageCache();
            List<String> moreLabel = Lists.newArrayList();
            for (int i=0;i<sortProTiInfo.size();i++){
                DynamicObject proTiInfo = (DynamicObject) sortProTiInfo.get(i).get("professional");
                String strName = HRDyObjectPropUtil.getName(proTiInfo);
                if (i == 0){
                    this.getModel().setValue("proti1", strName);
                }else if (i == 1){
                    this.getModel().setValue("proti2", strName);
                }else {
                    moreProTiIsVisible = true;
                    moreLabel.add(strName);
                    if (i == sortProTiInfo.size()-1){
                        // Every index here has a name, so this line always runs when there are
                        // at least three titles.
                        pageCache.put("moreproti", String.join("、", moreLabel));
                    }
                }
            }
        }
        this.getView().setVisible(moreProTiIsVisible,"moreproti");
    }

    /**
     * 鼠标悬浮提示标签事件
     * @param evt 事件
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        //鼠标悬浮更多标签，出现更多文字信息

        FormCommonService formCommonService = new FormCommonService();
        // Only the three registered labels reach the branch below. The cached text for that key
        // becomes the tip content, and it is null when the build method cached nothing for that
        // key.
        String key = ((Control) evt.getSource()).getKey();
        if ("moreproti".equals(key) || "moreproqua".equals(key) || "morepatent".equals(key)) {
            formCommonService.showMoreLabel(evt, key, this.getPageCache().get(key));
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.PersonalSkillsPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Opening in view status keeps every field on the card read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
