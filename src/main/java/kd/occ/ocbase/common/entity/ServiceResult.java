/*
 * Carries only the id of the rebate account a record was booked to, set once at construction and
 * typed Object.
 */
package kd.occ.ocbase.common.entity;

import java.io.Serializable;

/**
 * 返利账户服务对一条交易记录的处理结果
 */
public class ServiceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 记账的返利账户ID */
    private final Object accountId;

    public ServiceResult(Object accountId) {
        this.accountId = accountId;
    }
}
