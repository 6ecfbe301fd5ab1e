/*
 * Applies account records to rebate accounts and writes one flow record per record. Each public
 * batch method turns a record into a signed balance change and a signed occupation change and
 * hands both to post. post gets the account from getAccount, applies the changes, recomputes the
 * available balance, saves the account, then saves a flow record that copies the record's source
 * fields. Records are handled one by one in list order, and each save is separate. An exception
 * from getAccount ends the loop at that record.
 */
package kd.occ.occpic.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.occpic.business.rebate.RebateHelper;

/**
 * 返利账户池服务（微服务 Occba_RebateAccountPoolService）：按交易记录更新返利账户，每条记录写一条流水
 */
public class RebateServiceImpl {

    /**
     * Entity names of the rebate account and of its flow record; getAccount and post load and
     * create objects of these.
     */
    public static final String REBATE_ACCOUNT = "ocdbd_rebateaccount";
    public static final String FLOW_RECORD = "occpic_flowrecord";
    /** 更新账户时读写的字段 */
    private static final String ACCOUNT_FIELDS = "id,balance,occupyamount,availablebalance";

    /** 更新余额：余额 + 金额；交易类型为使用金额时，余额 - 金额 */
    public List<ServiceResult> batchUpdateRebateAccountList(List<AccountRecord> accountRecordList) {
        // Sized to the input, so the list holds exactly one result per record, in input order.
        List<ServiceResult> results = new ArrayList<>(accountRecordList.size());
        for (AccountRecord record : accountRecordList) {
            // Only the useAmount update type subtracts. Any other type, null included, adds:
            // amount 20 on balance 100 gives 80 for useAmount and 120 otherwise. Occupation is
            // left unchanged.
            BigDecimal amount = AccountUpdateTypeEnum.useAmount.getValue().equals(record.getUpdateType())
                    ? record.getAmount().negate() : record.getAmount();
            results.add(post(record, amount, BigDecimal.ZERO));
        }
        return results;
    }

    /** 更新余额：余额 + 金额 */
    public void batchUpdateRebateAccount(List<AccountRecord> accountRecordList) {
        for (AccountRecord record : accountRecordList) {
            // Adds the amount whatever the update type is, so a caller that wants a decrease must
            // pass a negative amount.
            post(record, record.getAmount(), BigDecimal.ZERO);
        }
    }

    /** 更新占用：占用 + 金额 */
    public void batchUpdateOccupyAmountAndRecord4Order(List<AccountRecord> accountRecordList) {
        for (AccountRecord record : accountRecordList) {
            // Balance stays put, so the available balance falls. Balance 100, occupation 0, amount
            // 30 gives 100/30/70.
            post(record, BigDecimal.ZERO, record.getAmount());
        }
    }

    /** 扣减余额和占用：余额 - 金额，占用 - 金额 */
    public void batchUpdateBalanceAndOccupyAmount4Order(List<AccountRecord> accountRecordList) {
        for (AccountRecord record : accountRecordList) {
            // Both sides drop by the same amount, so the available balance is unchanged. 100/30/70
            // with amount 30 gives 70/0/70.
            post(record, record.getAmount().negate(), record.getAmount().negate());
        }
    }

    private ServiceResult post(AccountRecord record, BigDecimal balanceChange, BigDecimal occupyChange) {
        DynamicObject account = getAccount(record);
        BigDecimal balance = account.getBigDecimal("balance").add(balanceChange);
        BigDecimal occupyAmount = account.getBigDecimal("occupyamount").add(occupyChange);
        account.set("balance", balance);
        account.set("occupyamount", occupyAmount);
        // Available is recomputed from the two stored totals on every post rather than adjusted by
        // the change, so it always equals balance minus occupation after a post.
        account.set("availablebalance", balance.subtract(occupyAmount));
        // The account is saved before the flow record, so the flow record points at an account
        // that is already stored, including one that getAccount has just built.
        SaveServiceHelper.save(new DynamicObject[]{account});

        DynamicObject flowRecord = BusinessDataServiceHelper.newDynamicObject(FLOW_RECORD);
        flowRecord.set("account", account);
        flowRecord.set("sourcebillno", record.getSourceBillNo());
        flowRecord.set("sourcebillid", record.getSourceBillId());
        flowRecord.set("sourceentryid", record.getSourceEntryId());
        flowRecord.set("billtype", record.getBillType());
        flowRecord.set("updatetype", record.getUpdateType());
        // Logs the record's unsigned amount, not the signed change: a useAmount record of 20 logs
        // 20 while the balance drops by 20.
        flowRecord.set("amount", record.getAmount());
        SaveServiceHelper.save(new DynamicObject[]{flowRecord});
        return new ServiceResult(account.getPkValue());
    }

    /**
     * 记录的源单分录创建的账户；没有时，自动创建的记录新建账户，否则按组织、渠道、客户、账户类型、币别取账户
     */
    private DynamicObject getAccount(AccountRecord record) {
        // First looks for an account tied to the same source bill entity, bill id and entry id.
        // Repeated posts for one source entry therefore reach the account that was created for it.
        QFilter sourceFilter = new QFilter("sourcebill", "=", record.getBillEntity());
        sourceFilter.and("sourcebillid", "=", record.getSourceBillId());
        sourceFilter.and("sourceentryid", "=", record.getSourceEntryId());
        DynamicObject[] accounts = BusinessDataServiceHelper.load(REBATE_ACCOUNT, ACCOUNT_FIELDS, sourceFilter.toArray());
        // If several accounts match, the first one loaded is used.
        if (accounts.length > 0) {
            return accounts[0];
        }
        // The new account is only built here, not saved; post saves it. Because its source keys
        // are filled in, the next record for the same entry finds it through the first query.
        if (record.getIsAutoCreateRebateAccount()) {
            DynamicObject account = BusinessDataServiceHelper.newDynamicObject(REBATE_ACCOUNT);
            account.set("org_id", record.getOrgId());
            account.set("channel_id", record.getChannelId());
            account.set("customer_id", record.getCustomerId());
            account.set("accounttype_id", record.getAccountType());
            account.set("currency_id", record.getCurrencyId());
            account.set("sourcebill", record.getBillEntity());
            account.set("sourcebillid", record.getSourceBillId());
            account.set("sourceentryid", record.getSourceEntryId());
            return account;
        }
        // With no source-tied account and no auto-create, the account is looked up by its five
        // dimensions.
        QFilter filter = RebateHelper.getAccountFilter(record.getOrgId(), record.getChannelId(), record.getCustomerId(),
                record.getAccountType(), record.getCurrencyId());
        accounts = BusinessDataServiceHelper.load(REBATE_ACCOUNT, ACCOUNT_FIELDS, filter.toArray());
        // Neither lookup found an account, so the call fails with a message that names all five
        // ids, and no flow record is written for this record.
        if (accounts.length == 0) {
            throw new KDBizException(String.format("组织【%1$s】渠道【%2$s】客户【%3$s】账户类型【%4$s】币别【%5$s】的返利账户不存在。",
                    record.getOrgId(), record.getChannelId(), record.getCustomerId(), record.getAccountType(), record.getCurrencyId()));
        }
        return accounts[0];
    }
}
