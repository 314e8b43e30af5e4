/*
 * Turns store rows into the maps a portrait card sends: references as their name, dates as yyyy-MM-dd.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 画像卡片数据行转换
 */
public final class PortraitRows {

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private PortraitRows() {
    }

    /**
     * 查询人员的记录，返回 {"list": [...]}
     *
     * @param entity 实体
     * @param fields 下发的字段（逗号分隔）
     * @param employeeId 人员id
     * @param orderBy 排序
     * @return 卡片数据
     */
    public static Map<String, Object> query(String entity, String fields, Long employeeId, String orderBy) {
        // Wraps the rows in a map under the list key.
        return listOf(rows(entity, fields, employeeId, orderBy));
    }

    /**
     * 查询人员的记录，返回行Map列表
     */
    public static List<Map<String, Object>> rows(String entity, String fields, Long employeeId, String orderBy) {
        // The fields string is both the select list and the map keys, so each field must be
        // readable by row.get under the same name.
        return toMaps(new HRBaseServiceHelper(entity).query(fields,
                new QFilter[]{new QFilter("employee", "=", employeeId)}, orderBy), fields);
    }

    /**
     * 包装为 {"list": list}
     */
    public static Map<String, Object> listOf(List<?> list) {
        // A mutable HashMap, so callers can add keys such as selectedIds, performanceList or
        // activities beside list.
        Map<String, Object> data = new HashMap<>(4);
        data.put("list", list);
        return data;
    }

    /**
     * Keeps the row order of the query, so the orderBy chosen by the caller decides the card
     * order.
     */
    public static List<Map<String, Object>> toMaps(DynamicObject[] rows, String fields) {
        List<Map<String, Object>> list = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            list.add(toMap(row, fields));
        }
        return list;
    }

    /**
     * 行转Map：id 为文本，其余见 plain
     */
    public static Map<String, Object> toMap(DynamicObject row, String fields) {
        Map<String, Object> map = new LinkedHashMap<>();
        // The split does not trim, so a fields string written with spaces after the commas yields
        // keys that do not match.
        for (String field : fields.split(",")) {
            Object value = row.get(field);
            // An id is sent as text, so a long id 123 becomes "123". A null id, and every other
            // field, goes through plain.
            map.put(field, "id".equals(field) && value != null ? String.valueOf(value) : plain(value));
        }
        return map;
    }

    /**
     * 值转下发形式：引用取名称，日期为 yyyy-MM-dd，多语言取当前语言
     */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            // A reference is reduced to its name alone, so its id is not sent.
            return ((DynamicObject) value).getString("name");
        }
        if (value instanceof Date) {
            // A new formatter is built on each call, so no formatter instance is shared. It uses
            // the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        // Locale strings give the current language's text; any other value, null included, is
        // returned unchanged.
        return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value;
    }
}
