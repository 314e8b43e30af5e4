/* Stand-in for the form platform, not the platform: a filter evaluated against store rows.
   A reference compares by its id; two numbers, or a number and a numeric text, by value; a Boolean
   with "1"/"0"/"true"/"false"; dates by time; anything else by String.valueOf. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nest = new ArrayList<>();

    /** cp: =, !=, <>, >, >=, <, <=, in, not in (value a Collection or array). */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter f) {
        nest.add(new Object[]{"and", f});
        return this;
    }

    public QFilter or(QFilter f) {
        nest.add(new Object[]{"or", f});
        return this;
    }

    /** Stub extra: whether the row passes; joined filters apply left to right. */
    public boolean test(DynamicObject row) {
        boolean r = testOwn(row);
        for (Object[] n : nest) {
            r = "and".equals(n[0]) ? r && ((QFilter) n[1]).test(row) : r || ((QFilter) n[1]).test(row);
        }
        return r;
    }

    private boolean testOwn(DynamicObject row) {
        Object v = row.get(property);
        // Only the nine listed operators are evaluated here. Any other operator, such as like,
        // fails the row when the values do not compare, and otherwise throws
        // IllegalArgumentException. The platform's QFilter accepts like.
        switch (cp) {
            case "=": return same(v, value);
            case "!=": case "<>": return !same(v, value);
            case "in": return items(value).stream().anyMatch(x -> same(v, x));
            case "not in": return items(value).stream().noneMatch(x -> same(v, x));
            default:
                Integer c = compare(v, value);
                if (c == null) {
                    return false;
                }
                switch (cp) {
                    case ">": return c > 0;
                    case ">=": return c >= 0;
                    case "<": return c < 0;
                    case "<=": return c <= 0;
                    default: throw new IllegalArgumentException("QFilter op " + cp);
                }
        }
    }

    private static List<Object> items(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return v instanceof String ? new BigDecimal(((String) v).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean bool(Object v) {
        String s = String.valueOf(v);
        return v instanceof Boolean ? (Boolean) v : "1".equals(s) || "true".equals(s) ? Boolean.TRUE
                : "0".equals(s) || "false".equals(s) ? Boolean.FALSE : null;
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Objects.equals(bool(a), bool(b));
        }
        Integer c = compare(a, b);
        return c != null ? c == 0 : String.valueOf(a).equals(String.valueOf(b));
    }

    /** Stub extra (also orders query results): null when the two do not compare (a null, or neither numbers, dates nor texts). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Integer compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof String && b instanceof String || a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ')
                .append(value != null && value.getClass().isArray() ? items(value) : plain(value));
        nest.forEach(n -> sb.append(' ').append(n[0]).append(" (").append(n[1]).append(')'));
        return sb.toString();
    }
}
