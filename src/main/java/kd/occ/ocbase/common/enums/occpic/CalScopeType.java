/*
 * Names the two calculation scopes by stored code: "A" for all items and "B" for grouping by item.
 */
package kd.occ.ocbase.common.enums.occpic;

/**
 * 返利政策-计算口径
 */
public enum CalScopeType {
    /** 全部商品 */
    ALL("A"),
    /** 按商品分组 */
    GROUP("B");

    private final String value;

    CalScopeType(String value) {
        this.value = value;
    }

    public static CalScopeType parse(String value) {
        for (CalScopeType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // An unknown code or a null code gives null, so callers must check the result before using
        // it.
        return null;
    }
}
