/* Stand-in for the form platform, not the platform: a custom front-end control fed with data. */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;
import kd.bos.host.HostRunner;

public class CustomControl extends Control {
    public void setData(Object data) {
        view.emit("data", key, HostRunner.json(data));
    }
}
