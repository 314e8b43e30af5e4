/*
 * How a primary position relation is staffed: by a position or by a job. Tells the person card
 * which card-field key holds the text to show and what the icon's tip says.
 */
package kd.hr.hrti.bussiness.domain.portrait.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 任职方式（设岗类型）
 */
public enum APositionTypeEnum {
    /**
     * 按岗位任职
     */
    POSITION("1", "position", "APositionTypeEnum_0", "岗位"),
    /**
     * 按职位任职
     */
    JOB("2", "job", "APositionTypeEnum_1", "职位");

    private final String type;
    private final String field;
    private final String descKey;
    private final String desc;

    APositionTypeEnum(String type, String field, String descKey, String desc) {
        this.type = type;
        this.field = field;
        this.descKey = descKey;
        this.desc = desc;
    }

    /**
     * 按类型取枚举，未知或为空时按岗位
     *
     * @param type 任职方式
     * @return 枚举
     */
    public static APositionTypeEnum getEnumByType(String type) {
        for (APositionTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return POSITION;
    }

    /**
     * @return 卡片字段中存放名称的键
     */
    public String getField() {
        return field;
    }

    /**
     * @return 描述
     */
    public String getDesc() {
        return ResManager.loadKDString(desc, descKey, "hrmp-hrti-business");
    }
}
