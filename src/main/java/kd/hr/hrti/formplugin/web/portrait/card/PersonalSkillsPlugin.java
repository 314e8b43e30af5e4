/*
 * Fills a read-only skills card for the employee id in the parent view's "employee" custom
 * parameter. beforeBindData queries the person's hobby records and professional-skill records
 * through EmployeeDomainService.listPersonAttachs. Hobbies and interests are each joined with "、"
 * into model fields. The first two skills go into skill1 and skill2, and the rest are joined into
 * the page cache under "omit". The "omit" label's tips listener reads that cache in
 * beforeShowTips, so hovering shows the overflow skills.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;
import kd.hr.hrti.common.util.CommUtils;
import kd.hr.hrti.formplugin.formservice.FormCommonService;

/**
 * 人员画像-个人技能
 */
public class PersonalSkillsPlugin extends HRDynamicFormBasePlugin implements TipsListener {
    private static final Log LOG = LogFactory.getLog(PersonalSkillsPlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The listener is required for beforeShowTips to fire on the "omit" label.
        Label omitLabel = this.getControl("omit");
        omitLabel.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();

        // Without params or an "employee" value only the omit label is hidden; skill1 and skill2
        // are left untouched.
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            EmployeeDomainService employeeDomainService = new EmployeeDomainService();
            // String.valueOf then parseLong accepts either a Long or a numeric String parameter.
            long empId = Long.parseLong(String.valueOf(customParams.get("employee")));
            //取人员的兴趣爱好，限定查询字段 hobby/interest
            DynamicObject[] queryPerHobbiesData = employeeDomainService.listPersonAttachs(
                    "hrpi_perhobby", "hobby,interest", new QFilter("employee", "=", empId)
            );
            //取人员的专业技能，限定查询字段 name/familiarityid/createtime
            DynamicObject[] queryRsmProSklData = employeeDomainService.listPersonAttachs(
                    "hrpi_rsmproskl", "name,familiarityid,createtime", new QFilter("employee", "=", empId)
            );

            //兴趣爱好字段-赋值
            if(queryPerHobbiesData.length > 0){
                // Records whose localized interest or hobby is null or empty are dropped, so the
                // joined text never has blank entries; a field with no surviving values is not set
                // at all.
                List<String> interests = Arrays.stream(queryPerHobbiesData).filter(value -> value.getLocaleString("interest") != null && HRStringUtils.isNotEmpty(value.getLocaleString("interest").getLocaleValue())).map(value -> value.getLocaleString("interest").getLocaleValue()).collect(Collectors.toList());
                List<String> hobbies = Arrays.stream(queryPerHobbiesData).filter(value -> value.getLocaleString("hobby") != null && HRStringUtils.isNotEmpty(value.getLocaleString("hobby").getLocaleValue())).map(value -> value.getLocaleString("hobby").getLocaleValue()).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(interests)) {
                    String longInterest = String.join("、", interests);
                    this.getModel().setValue("interest", longInterest);
                }
                if (!CollectionUtils.isEmpty(hobbies)) {
                    String longHobbies = String.join("、", hobbies);
                    this.getModel().setValue("hobby", longHobbies);
                }
            }

            //技能字段-赋值
            if(queryRsmProSklData.length > 0){
                // Only skills with a non-empty name and a familiarity are kept, sorted by
                // createtime through CommUtils.dateComparator; when two records share a name, the
                // merge function keeps the one met first.
                Map<String, Object> skillMap = Arrays.stream(queryRsmProSklData).filter(value ->
                                value.getLocaleString("name") != null
                                && HRStringUtils.isNotEmpty(value.getLocaleString("name").getLocaleValue())
                                && !HRObjectUtils.isEmpty(value.get("familiarityid")))
                        .sorted(Comparator.comparing(item -> (Date) item.get("createtime"), CommUtils.dateComparator()))
                        .collect(Collectors.toMap(value -> value.getLocaleString("name").getLocaleValue(), value -> value.get("familiarityid"), (v1, v2) -> v1, LinkedHashMap::new));
                boolean skill2IsVisible = false;
                boolean omitIsVisible = false;
                List<String> skills = Lists.newArrayList(skillMap.keySet());
                List<String> labels = Lists.newArrayList();
                IPageCache pageCache = getPageCache();

                // Index 0 fills skill1, index 1 fills skill2, and every later skill goes into
                // labels, which are cached only at the last index; four skills a, b, c, d put
                // "c-…、d-…" in the cache.
                for(int i = 0; i < skills.size(); ++i) {
                    String skillName = skills.get(i);
                    // A skill without a readable familiarity name is shown as "name-" with nothing
                    // after the dash.
                    String familiarityName = "";
                    if (skillMap.get(skillName) != null) {
                        DynamicObject familiarity = (DynamicObject) skillMap.get(skillName);
                        if (familiarity.getLocaleString("name") != null) {
                            familiarityName = familiarity.getLocaleString("name").getLocaleValue();
                        }
                    }

                    if (i == 0) {
                        this.getModel().setValue("skill1", skillName + "-" + familiarityName);
                    } else if (i == 1) {
                        skill2IsVisible = true;
                        this.getModel().setValue("skill2", skillName + "-" + familiarityName);
                    } else {
                        omitIsVisible = true;
                        labels.add(skillName + "-" + familiarityName);
                        if (i == skills.size() - 1) {
                            pageCache.put("omit", String.join("、", labels));
                        }
                    }
                }
                // skill2 is visible only with at least two skills, and omit only with at least
                // three.
                this.getView().setVisible(skill2IsVisible, "skill2");
                this.getView().setVisible(omitIsVisible, "omit");
            } else {
                // With no skill records both the second skill and the omit label are hidden.
                this.getView().setVisible(Boolean.FALSE, "skill2", "omit");
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "omit");
        }

    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // The tip content is whatever beforeBindData cached under "omit".
        FormCommonService formCommonService = new FormCommonService();
        formCommonService.showMoreLabel(evt, "omit", this.getPageCache().get("omit"));
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        // Only logs the event; nothing on the card changes after a tip is shown.
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.PersonalSkillsPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces view status before opening, so the card's fields cannot be edited.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
