/*
 * Holds one rebate account transaction as plain serializable fields. These cover the account keys
 * (org, channel, customer, account type, currency), the amount, the source bill and line, the
 * transaction type code, and flags for auto-creating the account and updating the occupied amount.
 * Getters and setters only store and return values; nothing is checked or derived.
 */
package kd.occ.ocbase.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 返利账户交易记录
 */
public class AccountRecord implements Serializable {

    /**
     * An explicit serialVersionUID keeps earlier serialized records readable after compatible
     * changes such as adding a field.
     */
    private static final long serialVersionUID = 1L;

    /** 组织 */
    private long orgId;
    /** 渠道 */
    private long channelId;
    /** 客户 */
    private long customerId;
    /** 账户类型 */
    private long accountType;
    /** 币别 */
    private long currencyId;
    /** 交易金额 */
    private BigDecimal amount;
    /** 源单ID */
    private long sourceBillId;
    /** 源单分录ID */
    private long sourceEntryId;
    /** 源单编号 */
    private String sourceBillNo;
    /** 源单实体 */
    private String billEntity;
    /** 单据类型 */
    private String billType;
    /** 交易类型 */
    private String updateType;
    /** 是否自动创建返利账户 */
    private boolean isAutoCreateRebateAccount;
    /** 大区/事业部 */
    private long areaDeptId;
    /** 办事处 */
    private long officeId;
    /** 国家 */
    private long countryId;
    /** 销售渠道 */
    private long receiveChannelId;
    /** 账户池类型 */
    private String poolType;
    /** 是否更新占用 */
    private boolean updateOccupy;

    /**
     * Id fields are primitive longs, so an id that was never set reads as 0, never null.
     */
    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    /**
     * Returns the account type's id. The kind of transaction is held separately, in updateType.
     */
    public long getAccountType() {
        return accountType;
    }

    public void setAccountType(long accountType) {
        this.accountType = accountType;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    /**
     * Unlike the id fields, the amount is a BigDecimal reference and stays null until set.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Reads 0 when no source bill was recorded.
     */
    public long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    /**
     * Together with sourceBillId, this identifies the exact bill line the transaction came from;
     * it reads 0 when unset.
     */
    public long getSourceEntryId() {
        return sourceEntryId;
    }

    public void setSourceEntryId(long sourceEntryId) {
        this.sourceEntryId = sourceEntryId;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public String getBillEntity() {
        return billEntity;
    }

    /**
     * Any entity name string is stored unchecked.
     */
    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    /**
     * Any string is stored unchecked; nothing in this class ties the value to
     * AccountUpdateTypeEnum codes.
     */
    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    /**
     * With this getter and setter, bean-style tools see the property name
     * isAutoCreateRebateAccount, keeping the is prefix. The value defaults to false.
     */
    public boolean getIsAutoCreateRebateAccount() {
        return isAutoCreateRebateAccount;
    }

    public void setIsAutoCreateRebateAccount(boolean isAutoCreateRebateAccount) {
        this.isAutoCreateRebateAccount = isAutoCreateRebateAccount;
    }

    public void setAreaDeptId(long areaDeptId) {
        this.areaDeptId = areaDeptId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setReceiveChannelId(long receiveChannelId) {
        this.receiveChannelId = receiveChannelId;
    }

    /**
     * Any string is accepted; it stays null if never set.
     */
    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }

    /**
     * Defaults to false when this setter is never called.
     */
    public void setUpdateOccupy(boolean updateOccupy) {
        this.updateOccupy = updateOccupy;
    }
}
