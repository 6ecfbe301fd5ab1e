package kd.occ.occpic.opplugin.rebate.rebateuse;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
 * On unaudit, reverses Audit by posting each entry amount negated. Every other field matches
 * Audit's record so the same account, org, channel, customer and currency are adjusted.
 */
public class UnAudit  extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keep these keys in step with Audit, since both build records from the same fields.
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("currency");
        e.getFieldKeys().add("channel");
        e.getFieldKeys().add("customer");
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("entryentity.account");
        e.getFieldKeys().add("entryentity.amount");
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();

        List<AccountRecord> accountRecordList = new ArrayList<>(dataEntities.length);

        for (DynamicObject dataEntry : dataEntities) {
            DynamicObjectCollection entryEntities = dataEntry.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entryEntities)){
                continue;
            }

            String billNo = dataEntry.getString("billno");

            long billId = DynamicObjectUtils.getPkValue(dataEntry);
            long orgid = dataEntry.getLong("org_id");
            long channelId = dataEntry.getLong("channel_id");
            long customerId = dataEntry.getLong("customer_id");
            long currencyId = dataEntry.getLong("currency_id");

            for (DynamicObject entry : entryEntities) {

                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setChannelId(channelId);
                accountRecord.setOrgId(orgid);
                accountRecord.setCustomerId(customerId);
                accountRecord.setAccountType(entry.getLong("account_id"));
                // Negating turns a used amount of 100.00 posted on audit into -100.00, which takes
                // it back.
                accountRecord.setAmount(entry.getBigDecimal("amount").negate());
                accountRecord.setSourceBillId(billId);
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(entry));
                accountRecord.setSourceBillNo(billNo);
                accountRecord.setBillType("G");
                accountRecord.setUpdateOccupy(false);
                // Bill type "G", the entity key and update type must equal Audit's values for the
                // reversal to hit the same kind of record.
                accountRecord.setBillEntity("occpic_rebateuse");
                accountRecord.setUpdateType(AccountUpdateTypeEnum.useAmount.getValue());
                accountRecord.setCurrencyId(currencyId);

                accountRecordList.add(accountRecord);
            }

        }


        // One batched call for all bills, skipped when no bill had entries.
        if (!CollectionUtils.isEmpty(accountRecordList)) {
            DispatchServiceHelper.invokeBizService("occ", "occba",
                    "Occba_RebateAccountPoolService", "batchUpdateRebateAccountList", new Object[]{accountRecordList});
        }
    }
}
