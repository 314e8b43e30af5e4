/*
 * The kinds of entries on the in-company experience timeline: position changes by position type
 * (primary, part-time, secondment, temporary post), level promotions and special-organisation roles.
 * The type is what the timeline control groups the entries by.
 */
package kd.hr.hrti.bussiness.domain.portrait.enums;

/**
 * @desc 在司经历类型
 */
public enum InCompanyTypeEnum {
    /**
     * 主任职
     */
    PRIMARY(1010L, "change"),
    /**
     * 兼职
     */
    PART_TIME(1020L, "change"),
    /**
     * 借调
     */
    SECONDMENT(1030L, "change"),
    /**
     * 挂职
     */
    TEMPORARY_POST(1040L, "change"),
    /**
     * 职级晋升
     */
    RANK_PROMOTION(null, "promote"),
    /**
     * 特色组织经历
     */
    SPECIAL_ORG(null, "record");

    private final Long posTypeId;
    private final String type;

    InCompanyTypeEnum(Long posTypeId, String type) {
        this.posTypeId = posTypeId;
        this.type = type;
    }

    /**
     * 按任职类型id取枚举
     *
     * @param posTypeId 任职类型id
     * @return 枚举，未知时为空
     */
    public static InCompanyTypeEnum getEnumByPosTypeId(Object posTypeId) {
        for (InCompanyTypeEnum value : values()) {
            if (value.posTypeId != null && String.valueOf(value.posTypeId).equals(String.valueOf(posTypeId))) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return 时间轴类型
     */
    public String getType() {
        return type;
    }
}
