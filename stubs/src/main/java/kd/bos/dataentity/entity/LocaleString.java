/* Stand-in for the form platform, not the platform: a multilingual text, language name (zh_CN) -> text. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {
    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** Sets the text of the current language. */
    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    /** The text of the current language, else the first text held, else null. */
    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang().name());
        if (v == null && !isEmpty()) {
            v = values().iterator().next();
        }
        return v;
    }
}
