/* Stand-in for the form platform, not the platform: a label's tip about to show; the listener sets it. */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.entity.Tips;

public class BeforeShowTipsEvent extends EventObject {
    private Tips tips;

    public BeforeShowTipsEvent(Object source) {
        super(source);
    }

    public Tips getTips() {
        return tips;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }
}
