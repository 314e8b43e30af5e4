/* Stand-in for the form platform, not the platform: an open form (or the page cards open in) as the host runs it;
   every change a plugin makes to what the user sees becomes an output line of the runner. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class HostView implements IFormView {
    final HostRunner host;
    final FormShowParameter parameter;
    final HostView parent;
    final Map<String, Control> controls = new LinkedHashMap<>();
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };
    AbstractFormDataModel model;
    String entity;
    ListDataProvider provider;
    final List<QFilter> listFilters = new ArrayList<>();

    HostView(HostRunner host, FormShowParameter parameter, HostView parent) {
        this.host = host;
        this.parameter = parameter;
        this.parent = parent;
    }

    void bindModel(DynamicObject data) {
        model = new AbstractFormDataModel(data) {
            @Override
            protected Control control(String key) {
                return controls.get(key);
            }

            @Override
            protected void shown(String key, String text) {
                emit("value", key, text);
            }

            @Override
            protected void propertyChanged(String key) {
                fire(p -> p.propertyChanged(new PropertyChangedArgs(model, key)));
            }
        };
    }

    void fire(Consumer<AbstractFormPlugin> hook) {
        new ArrayList<>(plugins).forEach(hook);
    }

    EventObject event() {
        return new EventObject(this);
    }

    /** Records an output line `<formId> <what> <key> <value>`. */
    public void emit(String what, String key, Object value) {
        host.out(parameter.getFormId() + " " + what + " " + (key == null ? "-" : key) + " "
                + (value instanceof String ? value : HostRunner.text(value)));
    }

    /** Host side: a base-data field's picker opens: beforeF7Select, then the picker shown or the cancel. */
    public void openPicker(BasedataEdit field) {
        if (beforeF7(field) != null) {
            emit("show", field.getEntity(), "Modal {\"field\":\"" + field.getKey() + "\",\"value\":\""
                    + HostRunner.text(model.getValue(field.getKey())) + "\"}");
        }
    }

    /** beforeF7Select of a field; its custom filters, or null when cancelled. */
    List<QFilter> beforeF7(BasedataEdit field) {
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(field, field.getKey());
        new ArrayList<>(field.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(e));
        e.getCustomQFilters().forEach(f -> emit("filter", field.getKey(), String.valueOf(f)));
        if (e.isCancel()) {
            emit("cancel", field.getKey(), "true");
            return null;
        }
        return e.getCustomQFilters();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            Control c = controls.get(key);
            if (c != null) {
                c.setInvisible(!visible);
            }
            emit("visible", key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        // Unlike setVisible, this only writes an output line and leaves the control itself
        // untouched, whereas the platform changes the enabled state of the named fields.
        for (String key : keys) {
            emit("enable", key, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        emit("status", null, status.name());
    }

    @Override
    public void showForm(FormShowParameter p) {
        emit("show", p.getFormId(), (p.getOpenStyle() == null || p.getOpenStyle().getShowType() == null ? "-"
                : p.getOpenStyle().getShowType().name()) + " " + HostRunner.json(p.getCustomParams()));
        host.open(p, this, null, Map.of());
    }

    @Override
    public void showErrorNotification(String message) {
        emit("error", null, message);
    }

    @Override
    public void showTipNotification(String message) {
        emit("tip", null, message);
    }

    @Override
    public void close() {
        host.close(this);
    }

    /**
     * The body is empty here, so no output line is written, whereas the platform pushes the named
     * control's current value to the client.
     */
    @Override
    public void updateView(String key) {
    }
}
