/*
 * Small shared helpers of the talent forms.
 */
package kd.hr.hrti.common.util;

import java.util.Comparator;
import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;

/**
 * @desc 通用工具
 */
public final class CommUtils {

    private CommUtils() {
    }

    /**
     * 日期比较器：最新的在前，空值（或非日期）在后
     *
     * @param <T> 比较的键类型（Date 或持有 Date 的 Object）
     * @return 比较器
     */
    public static <T> Comparator<T> dateComparator() {
        return (o1, o2) -> {
            Date d1 = o1 instanceof Date ? (Date) o1 : null;
            Date d2 = o2 instanceof Date ? (Date) o2 : null;
            if (d1 == null || d2 == null) {
                return d1 == null ? (d2 == null ? 0 : 1) : -1;
            }
            return d2.compareTo(d1);
        };
    }

    /**
     * 清除单个字段的改变标记
     *
     * @param model 数据模型
     * @param key 字段标识
     */
    public static void setPropertyNotDataChanged(IDataModel model, String key) {
        model.setDataChanged(key, false);
    }
}
