/* Stand-in for the form platform, not the platform: a hint panel showing prompt texts by id. */
package kd.bos.ext.hr.metadata.form.control;

import kd.bos.form.control.Control;

public class Hint extends Control {
    public void setContent(Long id, String content) {
        view.emit("hint", key, id + " " + content);
    }
}
