/* Stand-in for the form platform, not the platform: card helpers. The map-entry text is JSON: {"zh_CN":"title", ...}. */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.entity.LocaleString;

public class CardUtils {
    /** null for empty text. */
    public static LocaleString getLocaleStrFromMapEntryStr(String mapEntryStr) {
        if (mapEntryStr == null || mapEntryStr.isBlank()) {
            return null;
        }
        LocaleString ls = new LocaleString();
        JSON.parseObject(mapEntryStr).forEach((lang, text) -> ls.put(lang, text == null ? null : text.toString()));
        return ls;
    }
}
