/* Stand-in for the form platform, not the platform: the host runner. It loads the data store, runs a script of
   user actions (open, event, click, item, set, f7, tips, list, op, close ...) against forms built from their
   metadata, and records one output line `<formId> <what> <key> <value>` per change a plugin shows. */
package kd.bos.host;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.metadata.edit.MulEmployeeEdit;
import kd.bos.ext.hr.metadata.form.control.Hint;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HostRunner {
    private final List<String> out = new ArrayList<>();
    private final Deque<HostView> forms = new ArrayDeque<>();
    private HostView page;
    private boolean echo;

    /** Loads the data store afresh from the JSON data file. */
    public HostRunner(Path dataFile) {
        DataStore.load(dataFile);
    }

    /** args: data file, script file; prints the output lines as they come. */
    public static void main(String[] args) throws IOException {
        HostRunner runner = new HostRunner(Path.of(args[0]));
        runner.echo = true;
        runner.run(Files.readAllLines(Path.of(args[1])).toArray(new String[0]));
    }

    /** Runs script lines (blank and # lines skipped) and returns the output lines they produced. */
    public List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                exec(line);
            }
        }
        return new ArrayList<>(out.subList(from, out.size()));
    }

    void out(String line) {
        out.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    private void exec(String line) {
        String[] t = line.split("\\s+", 4);
        String cmd = t[0];
        if ("parent".equals(cmd) || "open".equals(cmd)) {
            String[] words = line.split("\\s+");
            FormShowParameter p = new FormShowParameter();
            Object pkid = null;
            Map<String, String> cache = new LinkedHashMap<>();
            for (int i = "open".equals(cmd) ? 2 : 1; i < words.length; i++) {
                String[] kv = words[i].split("=", 2);
                if ("open".equals(cmd) && "status".equals(kv[0])) {
                    p.setStatus(OperationStatus.valueOf(kv[1]));
                } else if ("open".equals(cmd) && "pkid".equals(kv[0])) {
                    pkid = value(kv[1], false);
                } else if ("open".equals(cmd) && kv[0].startsWith("cache.")) {
                    cache.put(kv[0].substring(6), kv.length > 1 ? kv[1] : "");
                } else {
                    p.getCustomParams().put(kv[0], value(kv.length > 1 ? kv[1] : "", false));
                }
            }
            if ("parent".equals(cmd)) {
                page = new HostView(this, p, null);
            } else {
                p.setFormId(words[1]);
                if (open(p, page(), pkid, cache) == null) {
                    throw new IllegalArgumentException("no metadata for form " + words[1]);
                }
            }
            return;
        }
        if ("parentcache".equals(cmd)) {
            page().getPageCache().put(t[1], line.split("\\s+", 3)[2]);
            return;
        }
        HostView v = forms.peek();
        if (v == null) {
            throw new IllegalStateException("no form open for: " + line);
        }
        String rest = t.length > 2 ? line.split("\\s+", 3)[2] : null;
        switch (cmd) {
            case "cache":
                v.getPageCache().put(t[1], rest);
                break;
            case "event":
                Control source = v.controls.get(t[1]);
                v.fire(p -> p.customEvent(new CustomEventArgs(source == null ? v : source, t[1], t[2], t.length > 3 ? t[3] : null)));
                break;
            case "click":
                Control clicked = control(v, t[1]);
                new ArrayList<>(clicked.getClickListeners()).forEach(l -> l.click(new EventObject(clicked)));
                break;
            case "item":
                Control bar = control(v, t[1]);
                new ArrayList<>(bar.getItemClickListeners()).forEach(l -> l.itemClick(new ItemClickEvent(bar, t[2])));
                break;
            case "set":
                v.model.put(t[1], value(rest, v.controls.get(t[1]) instanceof MulBasedataEdit ? null : true), false);
                break;
            case "f7":
                pick(v, control(v, t[1]), t[2]);
                break;
            case "tips":
                Label label = control(v, t[1]);
                BeforeShowTipsEvent before = new BeforeShowTipsEvent(label);
                new ArrayList<>(label.getTipsListeners()).forEach(l -> l.beforeShowTips(before));
                if (before.getTips() != null) {
                    v.emit("tips", t[1], text(before.getTips().getContent()));
                }
                new ArrayList<>(label.getTipsListeners()).forEach(l -> l.afterShowTips(new AfterShowTipsEvent(label)));
                break;
            case "list":
                int start = t.length > 1 ? Integer.parseInt(t[1]) : 0;
                List<QFilter> filters = new ArrayList<>(v.listFilters);
                v.controls.values().stream().filter(c -> c instanceof BillList)
                        .forEach(c -> filters.addAll(((BillList) c).getFilterParameter().getQFilters()));
                v.provider.bind(v.entity, filters);
                DynamicObjectCollection rows = v.provider.getData(start, t.length > 2 ? Integer.parseInt(t[2]) : 1000);
                for (int i = 0; i < rows.size(); i++) {
                    v.emit("row", String.valueOf(start + i), JSON.toJSONString(plain(rows.get(i).toMap())));
                }
                break;
            case "op":
                v.fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(v, t[1], true)));
                break;
            case "close":
                close(v);
                break;
            default:
                throw new IllegalArgumentException("unknown script line: " + line);
        }
    }

    private HostView page() {
        if (page == null) {
            page = new HostView(this, new FormShowParameter(), null);
        }
        return page;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Control> T control(HostView v, String key) {
        Control c = v.controls.get(key);
        if (c == null) {
            throw new IllegalArgumentException("form " + v.parameter.getFormId() + " has no control " + key);
        }
        return (T) c;
    }

    /** f7: beforeF7Select, the ids whose rows pass the custom filters picked, the field set, afterF7Select. */
    private void pick(HostView v, BasedataEdit field, String ids) {
        List<QFilter> filters = v.beforeF7(field);
        if (filters == null) {
            return;
        }
        List<Object> picked = new ArrayList<>();
        for (String id : ids.split(",")) {
            QFilter byId = new QFilter("id", "=", value(id.trim(), true));
            DataStore.rows(field.getEntity()).stream().filter(r -> byId.test(r) && filters.stream().allMatch(f -> f.test(r)))
                    .findFirst().ifPresent(r -> picked.add(r.getPkValue()));
        }
        if (picked.isEmpty()) {
            return;
        }
        v.model.put(field.getKey(), field instanceof MulBasedataEdit ? picked : picked.get(0), false);
        AfterF7SelectEvent e = new AfterF7SelectEvent(field, new ListSelectedRowCollection(
                picked.stream().map(ListSelectedRow::new).collect(Collectors.toList())));
        new ArrayList<>(field.getAfterF7SelectListeners()).forEach(l -> l.afterF7Select(e));
    }

    /** Opens a form that has metadata inside its parent, its page cache preset, and makes it current; null when it has none. */
    HostView open(FormShowParameter p, HostView parent, Object pkid, Map<String, String> cache) {
        JSONObject meta = MetadataDao.form(p.getFormId());
        if (meta == null) {
            return null;
        }
        p.setAppId(meta.getString("app"));
        HostView v = new HostView(this, p, parent);
        cache.forEach(v.getPageCache()::put);
        v.entity = meta.getString("entity");
        build(v, meta.getJSONArray("controls"), null);
        DynamicObject data = pkid == null ? null : new HRBaseServiceHelper(v.entity).loadSingle(pkid);
        if (pkid != null && data == null) {
            throw new IllegalArgumentException("no " + v.entity + " row " + pkid);
        }
        v.bindModel(data != null ? data : new DynamicObject(new DynamicObjectType(v.entity != null ? v.entity : p.getFormId())));
        for (Object name : meta.getJSONArray("plugins") == null ? new JSONArray() : meta.getJSONArray("plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
                plugin.setView(v);
                v.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + name, e);
            }
        }
        forms.push(v);
        v.fire(pl -> pl.preOpenForm(new PreOpenFormEventArgs(v, p)));
        v.fire(AbstractFormPlugin::initialize);
        v.fire(pl -> pl.registerListener(v.event()));
        if (v.plugins.stream().anyMatch(AbstractListPlugin.class::isInstance)) {
            SetFilterEvent filter = new SetFilterEvent(v, v.listFilters);
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(v);
            v.fire(pl -> ((AbstractListPlugin) pl).setFilter(filter));
            v.fire(pl -> ((AbstractListPlugin) pl).beforeCreateListDataProvider(args));
            v.provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        }
        if (data == null) {
            v.fire(pl -> pl.afterCreateNewData(v.event()));
        }
        v.fire(pl -> pl.beforeBindData(v.event()));
        v.fire(pl -> pl.afterBindData(v.event()));
        return v;
    }

    private static void build(HostView v, JSONArray controls, Container into) {
        for (int i = 0; controls != null && i < controls.size(); i++) {
            JSONObject m = controls.getJSONObject(i);
            String type = m.getString("type") == null ? "Control" : m.getString("type");
            Control c = switch (type) {
                case "Control" -> new Control();
                case "Button" -> new Button();
                case "Vector" -> new Vector();
                case "Label" -> new Label();
                case "CustomControl" -> new CustomControl();
                case "Container" -> new Container();
                case "EntryGrid" -> new EntryGrid();
                case "BasedataEdit" -> new BasedataEdit();
                case "MulBasedataEdit" -> new MulBasedataEdit();
                case "MulEmployeeEdit" -> new MulEmployeeEdit();
                case "Hint" -> new Hint();
                case "BillList" -> new BillList();
                default -> throw new IllegalArgumentException("unknown control type " + type);
            };
            c.bind(v, m.getString("key"), m.getString("entity"), m.getBooleanValue("hidden") || m.getBooleanValue("invisible"));
            v.controls.put(c.getKey(), c);
            if (into != null) {
                into.getItems().add(c);
            }
            build(v, m.getJSONArray("items"), c instanceof Container ? (Container) c : null);
        }
    }

    /** close: beforeClosed, the form closes (closed, changed), then the opener's closedCallBack. */
    void close(HostView v) {
        v.fire(p -> p.beforeClosed(new BeforeClosedEvent(v)));
        forms.remove(v);
        CloseCallBack callBack = v.parameter.getCloseCallBack();
        v.emit("closed", null, callBack == null ? "-" : callBack.getActionId());
        v.emit("changed", null, v.model.getDataChanged());
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(v, callBack.getActionId()));
        }
    }

    /** A script value: quoted text, a whole number as Long, else text; typed adds null, true, false and decimals;
     *  typed null splits a,b,c into an array. */
    private static Object value(String s, Boolean typed) {
        if (s == null || typed != Boolean.FALSE && "null".equals(s)) {
            return null;
        }
        if (typed == null) {
            return Arrays.stream(s.split(",")).map(x -> value(x.trim(), true)).toArray();
        }
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        if (s.matches("-?\\d{1,18}")) {
            return Long.valueOf(s);
        }
        if (typed && ("true".equals(s) || "false".equals(s))) {
            return Boolean.valueOf(s);
        }
        return typed && s.matches("-?\\d+\\.\\d+") ? new BigDecimal(s) : s;
    }

    /** A value as an output line shows it: references as their id, multi base data as ids a,b,c, rows as JSON. */
    public static String text(Object v) {
        if (v instanceof MulBasedataDynamicObjectCollection) {
            return ((Collection<?>) v).stream().map(r -> String.valueOf(((DynamicObject) r).get("fbasedataid_id")))
                    .collect(Collectors.joining(","));
        }
        Object p = plain(v);
        return p instanceof Collection || p instanceof Map ? JSON.toJSONString(p) : String.valueOf(p);
    }

    /** A value as JSON, with references as their id, dates as yyyy-MM-dd[ HH:mm:ss] and texts in the current language. */
    public static String json(Object v) {
        return JSON.toJSONString(plain(v));
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return plain(((DynamicObject) v).getPkValue());
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            String f = new SimpleDateFormat("HH:mm:ss").format(v);
            return new SimpleDateFormat("00:00:00".equals(f) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(v);
        }
        if (v instanceof MulBasedataDynamicObjectCollection) {
            return ((Collection<?>) v).stream().map(r -> ((DynamicObject) r).get("fbasedataid_id")).collect(Collectors.toList());
        }
        if (v instanceof DynamicObjectCollection) {
            return ((Collection<?>) v).stream().map(r -> plain(((DynamicObject) r).toMap())).collect(Collectors.toList());
        }
        if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(k, plain(x)));
            return m;
        }
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(HostRunner::plain).collect(Collectors.toList());
        }
        return v;
    }
}
