/* Stand-in for the form platform, not the platform: an icon; a tip added to it is shown. */
package kd.bos.form.control;

import kd.bos.entity.Tips;

public class Vector extends Control {
    public void addTips(Tips tips) {
        view.emit("tips", key, tips.getContent() == null ? null : tips.getContent().getLocaleValue());
    }
}
