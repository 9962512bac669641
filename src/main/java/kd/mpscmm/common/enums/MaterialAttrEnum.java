/*
 * Material attributes and their stored codes 10030, 10040 and 10050; the batch update example sets
 * ordertype to the first two.
 */
package kd.mpscmm.common.enums;

/**
 * 物料属性（也是计划建议的订单类型）：自制、外购、外协
 */
public enum MaterialAttrEnum {

    FABRICATEDPART("10030"), PURCHASEDPART("10040"), EXTERNALPROCESSINPART("10050");

    private final String value;

    MaterialAttrEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
