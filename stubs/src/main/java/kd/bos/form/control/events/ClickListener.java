/* Stand-in for the form platform, not the platform: told when a button or icon is clicked. */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void click(EventObject evt);
}
