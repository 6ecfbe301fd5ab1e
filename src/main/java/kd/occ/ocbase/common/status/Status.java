/*
 * Bill status codes. toString returns the stored value, so AUDITED.toString() is "C".
 */
package kd.occ.ocbase.common.status;

/**
 * 单据状态
 */
public enum Status {
    /** 已审核 */
    AUDITED("C");

    private final String value;

    Status(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
