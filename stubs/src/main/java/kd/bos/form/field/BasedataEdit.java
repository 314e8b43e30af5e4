/* Stand-in for the form platform, not the platform: a base-data field; click opens its picker (F7). */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> beforeF7 = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7 = new ArrayList<>();

    public void setMustInput(boolean mustInput) {
        view.emit("mustinput", key, mustInput);
    }

    public void click() {
        view.openPicker(this);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        add(beforeF7, listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        add(afterF7, listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7;
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterF7;
    }
}
