/* Stand-in for the form platform, not the platform: a label with text and hover tips. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TipsListener;

public class Label extends Control {
    private final List<TipsListener> tipsListeners = new ArrayList<>();

    public void setText(String text) {
        view.emit("text", key, text);
    }

    public void addTipsListener(TipsListener listener) {
        add(tipsListeners, listener);
    }

    public List<TipsListener> getTipsListeners() {
        return tipsListeners;
    }
}
