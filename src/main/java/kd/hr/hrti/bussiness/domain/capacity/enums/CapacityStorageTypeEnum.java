/*
 * Types of a capability storage record; the number is the value the form's type field holds.
 */
package kd.hr.hrti.bussiness.domain.capacity.enums;

/**
 * @desc 能力库类型
 */
public enum CapacityStorageTypeEnum {
    /** 通用 */
    GENERAL("1"),
    /** 管理 */
    MANAGEAL("2"),
    /** 专业 */
    PROFESSIONAL("3");

    private final String number;

    CapacityStorageTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
