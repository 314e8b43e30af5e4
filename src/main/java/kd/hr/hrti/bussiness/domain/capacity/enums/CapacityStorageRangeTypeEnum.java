/*
 * Range types of a capability storage record; the number is the value the form's rangetype field
 * holds.
 */
package kd.hr.hrti.bussiness.domain.capacity.enums;

/**
 * @desc 能力库适用范围类型
 */
public enum CapacityStorageRangeTypeEnum {
    /** 职位 */
    JOB("1"),
    /** 岗位 */
    POST("2"),
    /** 职位和岗位 */
    JOBANDPOST("3");

    private final String number;

    CapacityStorageRangeTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
