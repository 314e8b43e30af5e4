/* Stand-in for the form platform, not the platform: the in-memory data store, rows per entity loaded from a JSON
   file `{ "<entity>": [ {row}, ... ] }`. Values: integral number -> Long; other number -> BigDecimal; "yyyy-MM-dd"
   or "yyyy-MM-dd HH:mm:ss" -> Date; object with id -> reference DynamicObject; other object -> OrmLocaleValue;
   array of objects -> DynamicObjectCollection (a MulBasedataDynamicObjectCollection when every element holds
   fbasedataid, and when empty); anything else as it is. */
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class DataStore {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static long lastId;

    private DataStore() {
    }

    /** Drops everything held and loads the file. */
    public static synchronized void load(Path json) {
        ROWS.clear();
        TYPES.clear();
        lastId = 0;
        String text;
        try {
            text = Files.readString(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> root = JSON.parseObject(text, Feature.OrderedField);
        root.forEach((entity, rows) -> {
            for (Object row : (List<?>) rows) {
                rows(entity).add(toRow(type(entity), (Map<?, ?>) row));
            }
        });
    }

    /** The live rows of an entity (an empty list is created for a new entity). */
    public static synchronized List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** The one type that all rows of an entity share; its name is the entity. */
    public static synchronized DynamicObjectType type(String entity) {
        return TYPES.computeIfAbsent(entity, DynamicObjectType::new);
    }

    /** A Long id above every id loaded or given out. */
    public static synchronized long newId() {
        return ++lastId;
    }

    private static DynamicObject toRow(DynamicObjectType type, Map<?, ?> json) {
        DynamicObject row = new DynamicObject(type);
        json.forEach((k, v) -> row.set(k.toString(), convert(k.toString(), v)));
        Object id = row.get("id");
        if (id instanceof Long) {
            lastId = Math.max(lastId, (Long) id);
        }
        return row;
    }

    private static Object convert(String key, Object v) {
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String) {
            String s = (String) v;
            String pattern = s.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                    : s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
            try {
                return pattern == null ? s : new SimpleDateFormat(pattern).parse(s);
            } catch (ParseException e) {
                return s;
            }
        }
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.containsKey("id")) {
                return toRow(new DynamicObjectType(key), m);
            }
            OrmLocaleValue text = new OrmLocaleValue();
            m.forEach((lang, t) -> text.put(lang.toString(), t == null ? null : t.toString()));
            return text;
        }
        if (v instanceof List) {
            List<?> list = (List<?>) v;
            if (list.stream().allMatch(x -> x instanceof Map)) {
                DynamicObjectType type = new DynamicObjectType(key);
                DynamicObjectCollection c = list.stream().allMatch(x -> ((Map<?, ?>) x).containsKey("fbasedataid"))
                        ? new MulBasedataDynamicObjectCollection(type) : new DynamicObjectCollection(type);
                list.forEach(x -> c.add(toRow(type, (Map<?, ?>) x)));
                return c;
            }
            List<Object> out = new ArrayList<>();
            list.forEach(x -> out.add(convert(key, x)));
            return out;
        }
        return v;
    }
}
