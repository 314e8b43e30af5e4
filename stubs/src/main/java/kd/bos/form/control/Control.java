/* Stand-in for the form platform, not the platform: a control of a form, built from its metadata. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.host.HostView;

public class Control {
    protected HostView view;
    protected String key;
    protected String entity;
    protected boolean invisible;
    protected final List<ClickListener> clickListeners = new ArrayList<>();
    protected final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    /** Host side: binds the control to its form. */
    public void bind(HostView view, String key, String entity, boolean invisible) {
        this.view = view;
        this.key = key;
        this.entity = entity;
        this.invisible = invisible;
    }

    public String getKey() {
        return key;
    }

    public String getEntity() {
        return entity;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void addClickListener(ClickListener listener) {
        add(clickListeners, listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        add(itemClickListeners, listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }

    protected static <T> void add(List<T> listeners, T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
