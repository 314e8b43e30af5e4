/* Stand-in for the form platform, not the platform: one control's entry in form metadata. */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Keeps only key, name and two flags, unlike the platform's fuller ControlAp.
 */
public class ControlAp<T> {
    private final String key;
    private final LocaleString name;
    private final boolean hidden;
    private final boolean invisible;

    public ControlAp(String key, LocaleString name, boolean hidden, boolean invisible) {
        this.key = key;
        this.name = name;
        this.hidden = hidden;
        this.invisible = invisible;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isInvisible() {
        return invisible;
    }
}
