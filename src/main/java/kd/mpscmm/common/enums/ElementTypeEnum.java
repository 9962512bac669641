/*
 * Priority element kinds with the one-letter codes A, B and C kept on the type rows.
 */
package kd.mpscmm.common.enums;

/**
 * 优先级类型的要素类型：数量、日期、实体
 */
public enum ElementTypeEnum {

    QTY("A"), DATE("B"), ENTITY("C");

    private final String value;

    ElementTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
