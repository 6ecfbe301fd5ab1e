/*
 * Exposes each calculation progress's stored code through toString: not started is "A" and
 * finished is "C".
 */
package kd.occ.ocbase.common.enums.occpic;

/**
 * 返利目标-计算进度
 */
public enum CalculateStatus {
    /** 未开始计算 */
    WEIKAISHIJISUAN("A"),
    /** 计算结束 */
    JISUANJIESHU("C");

    private final String value;

    CalculateStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
