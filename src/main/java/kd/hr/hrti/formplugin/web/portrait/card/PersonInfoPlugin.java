/*
 * Fills a read-only person card for the employee id passed in the parent view's "employee" custom
 * parameter. On new data it hides the contact controls, fetches one card-field map through
 * EmployeeDomainService.getCardField, and hands that map to showBaseInfo and showJobInfo.
 * showBaseInfo writes the identity fields and both a plain and a masked copy of the phone and
 * email; the eye buttons registered in registerListener then swap between those copies in click.
 * preOpenForm forces view status so nothing on the card is editable.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;
import kd.hr.hrti.bussiness.domain.portrait.enums.APositionTypeEnum;

/**
 * 人员画像-人员信息
 */
public class PersonInfoPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(PersonInfoPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The parameter is read from the parent view's show parameter, so this card only works
        // when opened inside a parent that passes "employee".
        Map<String, Object> customParams = getView().getParentView().getFormShowParameter().getCustomParams();
        Object empId = customParams.get("employee");
        if (Objects.isNull(empId)) {
            return;
        }
        // Parsing via toString accepts either a Long or a numeric String value; a non-numeric
        // string throws NumberFormatException.
        long employeeId = Long.parseLong(empId.toString());
        // Everything starts hidden; showBaseInfo re-shows only the open-eye button and the masked
        // label, and only for values longer than 3 characters, so a missing or short phone or
        // email leaves all its controls hidden.
        getView().setVisible(Boolean.FALSE, "mobileeyeclose", "emaileyeclose", "mobileeyeopen", "emaileyeopen", "companyemail", "mobile");//初始化手机号和邮箱
        EmployeeDomainService employeeDomainService = new EmployeeDomainService();
        // A one-element id list is queried; the result is keyed by employee id and both show
        // methods look up the same entry.
        Map<Long, Map<String, Object>> cardField = employeeDomainService.getCardField(Lists.newArrayList(employeeId));
        showBaseInfo(employeeId, cardField);//人员基础信息
        showJobInfo(employeeId, cardField);//职位信息
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button mobileEyeOpen = getView().getControl("mobileeyeopen");
        mobileEyeOpen.addClickListener(this);
        Button mobileEyeClose = getView().getControl("mobileeyeclose");
        mobileEyeClose.addClickListener(this);
        Button emailEyeOpen = getView().getControl("emaileyeopen");
        emailEyeOpen.addClickListener(this);
        Button emailEyeClose = getView().getControl("emaileyeclose");
        emailEyeClose.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        // Each branch hides one button and label pair and shows the other: opening reveals the
        // plain label and the close button, closing restores the masked label and the open button.
        Control source = (Control)evt.getSource();
        if (source.getKey().equals("mobileeyeopen")) {
            getView().setVisible(Boolean.FALSE, "mobileeyeopen", "mobilehidden");
            getView().setVisible(Boolean.TRUE, "mobileeyeclose", "mobile");
        }

        if (source.getKey().equals("mobileeyeclose")) {
            getView().setVisible(Boolean.FALSE, "mobileeyeclose", "mobile");
            getView().setVisible(Boolean.TRUE, "mobileeyeopen", "mobilehidden");
        }

        if (source.getKey().equals("emaileyeopen")) {
            getView().setVisible(Boolean.FALSE, "emaileyeopen", "companyemailhidden");
            getView().setVisible(Boolean.TRUE, "emaileyeclose", "companyemail");
        }

        if (source.getKey().equals("emaileyeclose")) {
            getView().setVisible(Boolean.FALSE, "emaileyeclose", "companyemail");
            getView().setVisible(Boolean.TRUE, "emaileyeopen", "companyemailhidden");
        }
    }

    private void showBaseInfo(long employeeId, Map<Long, Map<String, Object>> cardField) {
        // A null or empty map returns before anything is set, leaving the contact controls hidden
        // from afterCreateNewData.
        Map<String, Object> fieldMap = cardField.get(employeeId);
        if(CollectionUtils.isEmpty(fieldMap)){
            return;
        }
        //非空判断部分！
        showNumberNameGenderHeadPic(fieldMap);

        //显示隐藏的手机号
        Label mobileLabel = this.getControl("mobile");
        Label mobileHiddenLabel = this.getControl("mobilehidden");
        String mobile = fieldMap.get("phone")== null ? "" : fieldMap.get("phone").toString();
        // Values of 3 characters or fewer are neither written nor shown.
        if (!HRStringUtils.isEmpty(mobile) && mobile.length() > 3) {
            mobileLabel.setText(mobile);
            // The masked label keeps the length of the value, so an 11-digit phone becomes 11
            // asterisks.
            mobileHiddenLabel.setText(format(mobile));
            getView().setVisible(Boolean.TRUE, "mobileeyeopen", "mobilehidden");
        }

        //显示隐藏的邮箱
        Label emailLabel = this.getControl("companyemail");
        Label emailHiddenLabel = this.getControl("companyemailhidden");
        String email = fieldMap.get("peremail") == null ? "" :fieldMap.get("peremail").toString();
        if (!HRStringUtils.isEmpty(email) && email.length() > 3) {
            emailLabel.setText(email);
            emailHiddenLabel.setText(format(email));
            getView().setVisible(Boolean.TRUE, "emaileyeopen", "companyemailhidden");
        }
    }


    private String format(String info) {
        if (HRStringUtils.isEmpty(info)) {
            return "***";
        } else {
            StringBuilder str = new StringBuilder();

            for(int i = 0; i < info.length(); ++i) {
                str.append("*");
            }

            return str.toString();
        }
    }

    private void showNumberNameGenderHeadPic(Map<String, Object> perInfoMap) {
        if (HRObjectUtils.isEmpty(perInfoMap)) {
            return;
        }

        // The value is cast straight to Long; null or 0 hides both the gender icon and the gender
        // field instead of setting it.
        Long gender_id = (Long)perInfoMap.get("gender_id");
        if (!Objects.isNull(gender_id) && gender_id != 0L) {
            this.getModel().setValue("gender", gender_id);
        } else {
            this.getView().setVisible(Boolean.FALSE, "gendericon", "gender");
        }

        // Same rule as gender: a null or 0 org id hides the org icon and field.
        Long adminOrg_id = (Long)perInfoMap.get("adminorg_id");
        if (!Objects.isNull(adminOrg_id) && adminOrg_id != 0L) {
            this.getModel().setValue("adminorg", adminOrg_id);
        } else {
            this.getView().setVisible(Boolean.FALSE, "orgicon", "adminorg");
        }

        // An absent head picture is written as an empty string rather than null.
        this.getView().getModel().setValue("headimg", perInfoMap.get("headsculpture") == null ? "" : perInfoMap.get("headsculpture"));
        Label numberLabel = this.getControl("number");
        numberLabel.setText(perInfoMap.get("number") == null ? "" : perInfoMap.get("number").toString());
        Label nameLabel = this.getControl("name");
        nameLabel.setText(perInfoMap.get("name") == null ? "" : perInfoMap.get("name").toString());


        // String.valueOf turns a missing age into the text "null", so the separate isNull check is
        // what catches it; an age of "0" is also hidden.
        String ageStr = String.valueOf(perInfoMap.get("age"));
        if (!Objects.isNull(perInfoMap.get("age")) && !HRStringUtils.isEmpty(ageStr) && !"0".equals(ageStr)) {
            Label age = this.getControl("age");
            age.setText(ageStr);
        } else {
            this.getView().setVisible(Boolean.FALSE, "birthdayicon", "age");
        }

        // The position type chooses which map key holds the position text, through getField, and
        // its description becomes the hover tip on the position icon.
        APositionTypeEnum aPositionType = APositionTypeEnum.getEnumByType((String)perInfoMap.get("apositiontype"));
        String strPosition = (String)perInfoMap.get(aPositionType.getField());
        Vector posVectorIcon = this.getControl("posvectoricon");
        // An empty position hides the icon and label and no tip is attached.
        if (HRStringUtils.isEmpty(strPosition)) {
            this.getView().setVisible(Boolean.FALSE, "posvectoricon", "pos");
        } else {
            Tips tips = new Tips();
            LocaleString localeString = new LocaleString();
            localeString.setLocaleValue(aPositionType.getDesc());
            tips.setContent(localeString);
            tips.setType("text");
            tips.setTriggerType("hover");
            tips.setShowIcon(false);
            posVectorIcon.addTips(tips);
            Label pos = this.getControl("pos");
            pos.setText(strPosition);
        }
    }

    private void showJobInfo(long employeeId, Map<Long, Map<String, Object>> cardField) {
        Map<String, Object> empInfo = cardField.get(employeeId);
        if (CollectionUtils.isEmpty(empInfo)){
            return;
        }
        Label jobLabel = this.getControl("job");
        String job = Objects.isNull(empInfo.get("job")) ? "" : (String)empInfo.get("job");//岗位
        jobLabel.setText(job);
        Label jobLevelLabel = this.getControl("joblevel");
        String jobSeq = Objects.isNull(empInfo.get("jobseq")) ? "" : (String)empInfo.get("jobseq");//职等
        String jobLevel = Objects.isNull(empInfo.get("joblevel")) ? "" : (String)empInfo.get("joblevel");//职级
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Days from the job start date to now divided by 365, formatted to one decimal: 730 days
        // gives "2.0", 912 days gives "2.5"; a missing start date gives an empty string.
        String jobYear = Objects.isNull(empInfo.get("jobstartdate")) ? "" : decimalFormat.format(HRDateTimeUtils.dateDiff("d", (Date)empInfo.get("jobstartdate"), new Date()) / 365.0);//职级年限
        // A whole-year value is rescaled to zero decimals, so "2.0" becomes "2"; the rounding mode
        // has no effect because the dropped digit is 0.
        if (jobYear.endsWith(".0")) {
            BigDecimal bigDecimal = new BigDecimal(jobYear);
            jobYear = bigDecimal.setScale(0, RoundingMode.HALF_DOWN).toString();
        }


        // The localized template always wraps jobYear, even when it is empty.
        String formatJobYear = ResManager.loadKDString("（职级年限：{0}年）", "PersonInfoPlugin_0", "hrmp-hrti-formplugin", jobYear);
        String jobLevelInfo = jobSeq + jobLevel+formatJobYear;
        // "-" is shown only when sequence, level and years are all empty; otherwise the three are
        // joined, for example sequence "P", level "3" and years "2" yield "P3" followed by the
        // formatted years text.
        if(HRStringUtils.isEmpty(jobSeq) && HRStringUtils.isEmpty(jobLevel) && HRStringUtils.isEmpty(jobYear)){
            jobLevelInfo = "-";
        }
        jobLevelLabel.setText(jobLevelInfo);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The status is set on the show parameter before the form opens, so the card always
        // renders in view mode.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
