/* Stand-in for the form platform, not the platform: the licence check. It ALWAYS refuses: no key, setting or date
   passes it, and there is no way to make it pass. */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class HRCertCommonHelper {
    private HRCertCommonHelper() {
    }

    /** Always infoType FORBIDDEN, whatever is asked. */
    public static Map<String, String> verifyCertCount(String rootId, String pointKey) {
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        return result;
    }

    /** The show parameter of the licence notice form (hrcert_notice, modal) for a notice type. */
    public static FormShowParameter getFormShowParameter(String noticeType, String title, String content) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("hrcert_notice");
        p.getCustomParams().put("noticeType", noticeType);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }
}
