/*
 * On unaudit of a balance adjustment bill, reloads each bill by id from occpic_balanceadjust. For
 * every entry row it builds an AccountRecord with the negated adjustment amount, plus the row's
 * channel, customer, account type and currency and the bill's org and id. The records go to
 * RebateServiceImpl.batchUpdateRebateAccount once per bill, so each bill's rows are applied in
 * their own call within the same transaction.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.mservice.RebateServiceImpl;

/**
* @description  AdjustAmountUnauditplugin
*   返利余额调整单-反审核
*/

public class AdjustAmountUnauditplugin extends OcBaseOperationServicePlugIn {
    public static final String occpic_balanceadjust = "occpic_balanceadjust";


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        RebateServiceImpl rebateTool = new RebateServiceImpl();

        for (int i = 0; i <bills.length ; i++) {//遍历单据
            // Loading by id reads the bill's stored data, so this class requests no fields in
            // onPreparePropertys.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(bills[i].get("id"), occpic_balanceadjust);
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
            // A new list is created per bill; the bill count passed here only sets its initial
            // capacity.
            List<AccountRecord> accountRecordList  = new ArrayList<>(bills.length);
            for (int j = 0; j <entry.size() ; j++) {
                DynamicObject obj = entry.get(j);
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(obj,"channel"));
                accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bill,"org"));
                accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(obj,"customer"));
                accountRecord.setAccountType(DynamicObjectUtils.getPkValue(obj,"accounttype"));
                // Negation reverses the audited adjustment: 200.00 is sent as -200.00, and -50.00
                // as 50.00. Every row is included, whatever its sign.
                accountRecord.setAmount(obj.getBigDecimal("adjustamount").multiply(new BigDecimal("-1")));//金额*-1
                accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(bill));
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(obj));
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(obj,"currency"));
                accountRecordList.add(accountRecord);
            }
            //处理占用余额
            rebateTool.batchUpdateRebateAccount(accountRecordList);

        }

    }


}
