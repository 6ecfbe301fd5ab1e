/*
 * Maps each transaction type to a one-letter code, read through getValue: balanceAdjust is "A" and
 * useAmount is "B".
 */
package kd.occ.ocbase.common.enums;

/**
 * 返利账户交易类型
 */
public enum AccountUpdateTypeEnum {
    /** 余额调整 */
    balanceAdjust("A"),
    /** 使用金额 */
    useAmount("B");

    private final String value;

    AccountUpdateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
