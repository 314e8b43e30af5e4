/* Stand-in for the form platform, not the platform: a label's tip has shown. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class AfterShowTipsEvent extends EventObject {
    public AfterShowTipsEvent(Object source) {
        super(source);
    }
}
