/*
 * On submit of a balance adjustment bill, validates with AdjustAmountSaveValidator. Then, inside
 * the transaction, it turns each entry row with a negative adjustment amount into an
 * AccountRecord. The record carries the row's channel, customer, account type and currency, and
 * the bill's org, area department, office, country, id and number, with bill type "C". Records
 * from all bills are collected into one list and passed in a single call to
 * RebateServiceImpl.batchUpdateOccupyAmountAndRecord4Order. Rows with zero or positive amounts
 * produce no record here.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.mservice.RebateServiceImpl;
import kd.occ.occpic.opplugin.rebate.rebatebill.validators.AdjustAmountSaveValidator;

/**
* @description  AdjustAmountSubmitplugin
*    返利余额调整-提交
*/

public class AdjustAmountSubmitplugin extends OcBaseOperationServicePlugIn {

    public static final String occpic_balanceadjust = "occpic_balanceadjust";

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AdjustAmountSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        List<String> cols = e.getFieldKeys();
        cols.add("currency");
        cols.add("org"); //所属组织
        cols.add("signparty"); //签约方
        cols.add("billstatus"); //单据状态
        cols.add("entryentity"); //分录
        cols.add("entryentity.customer"); //客户
        cols.add("entryentity.accounttype"); //账户类型
        cols.add("entryentity.currency"); //币别
        cols.add("entryentity.channel"); //渠道
        cols.add("entryentity.adjustamount"); //调整金额
    }
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        RebateServiceImpl rebateTool = new RebateServiceImpl();
        // One list serves the whole batch; the bill count is only its starting capacity, and it
        // grows when bills have several entry rows.
        List<AccountRecord> accountRecordList  = new ArrayList<>(bills.length);
        for (int i = 0; i <bills.length ; i++) {//遍历单据
            DynamicObjectCollection entry = bills[i].getDynamicObjectCollection("entryentity");
            for (int j = 0; j <entry.size() ; j++) {
                DynamicObject obj = entry.get(j);
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(obj,"channel"));
                accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bills[i],"org"));
                accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(obj,"customer"));
                accountRecord.setAreaDeptId(DynamicObjectUtils.getPkValue(bills[i],"areadept"));
                accountRecord.setOfficeId(DynamicObjectUtils.getPkValue(bills[i],"rptoffice"));
                accountRecord.setCountryId(DynamicObjectUtils.getPkValue(bills[i],"country"));
                accountRecord.setAccountType(DynamicObjectUtils.getPkValue(obj,"accounttype"));
                accountRecord.setAmount(obj.getBigDecimal("adjustamount"));
                accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(bills[i]));
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(obj));
                accountRecord.setSourceBillNo(bills[i].getString("billno"));
                accountRecord.setBillType("C");//单据类型  A 道达奖励 B 道达兑付 C 余额调整 D返利促销兑付
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(obj,"currency"));
                // Only decreases are recorded, stored as absolute values. An adjustment of -150.00
                // becomes a record of 150.00, while rows of 0 or 80.00 are skipped.
                if(obj.getBigDecimal("adjustamount").compareTo(BigDecimal.ZERO)<0) {//金额小于0--减少应用，增加占用
                    accountRecord.setAmount(obj.getBigDecimal("adjustamount").abs());
                    accountRecordList.add(accountRecord);
                }
            }
        }
        // Called once for the whole batch, even when the list is empty because every row had a
        // zero or positive amount.
        rebateTool.batchUpdateOccupyAmountAndRecord4Order(accountRecordList);
    }


}
