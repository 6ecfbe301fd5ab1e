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
* @description  AdjustAmountAuditplugin
*  返利余额调整单-审核
*/

public class AdjustAmountAuditplugin extends OcBaseOperationServicePlugIn {
    public static final String occpic_balanceadjust = "occpic_balanceadjust";


    /**
     * On audit, a positive entry adds to the rebate balance. Any other entry lowers both the
     * balance and the occupied amount by its magnitude.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        RebateServiceImpl rebateTool = new RebateServiceImpl();
        List<AccountRecord> accountRecordList  = new ArrayList<>(bills.length);
        List<AccountRecord> negativeAccountRecordList  = new ArrayList<>();
        for (int i = 0; i <bills.length ; i++) {//遍历单据
            // Reloads the whole bill by id, so every field read below is present whichever fields
            // the operation loaded.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(bills[i].get("id"), occpic_balanceadjust);
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
            for (int j = 0; j <entry.size() ; j++) {
                DynamicObject obj = entry.get(j);
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(obj,"channel"));
                accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bill,"org"));
                accountRecord.setAreaDeptId(DynamicObjectUtils.getPkValue(bill,"areadept"));
                accountRecord.setOfficeId(DynamicObjectUtils.getPkValue(bill,"rptoffice"));
                accountRecord.setCountryId(DynamicObjectUtils.getPkValue(bill,"country"));
                accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(obj,"customer"));
                accountRecord.setAccountType(DynamicObjectUtils.getPkValue(obj,"accounttype"));
                accountRecord.setAmount(obj.getBigDecimal("adjustamount"));
                accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(bill));
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(obj));
                accountRecord.setSourceBillNo(bill.getString("billno"));
                accountRecord.setBillType("C");//单据类型  A 道达奖励 B 道达兑付 C 余额调整 D返利促销兑付
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(obj,"currency"));
                // Zero amounts also take the else branch and are sent as 0. For example, 50 goes
                // to the increase call as 50, and -30 goes to the reduce call as 30.
                if(obj.getBigDecimal("adjustamount").compareTo(BigDecimal.ZERO)>0) {//金额大于0--增加余额
                    accountRecordList.add(accountRecord);
                }else{//金额小于0--减少余额，减少占用额度
                    accountRecord.setAmount(obj.getBigDecimal("adjustamount").abs());
                    negativeAccountRecordList.add(accountRecord);
                }
            }
        }
        // Both service calls run once for the whole batch, after every bill has been collected.
        // Either list may be empty.
        rebateTool.batchUpdateRebateAccountList(accountRecordList);//增加余额
        rebateTool.batchUpdateBalanceAndOccupyAmount4Order(negativeAccountRecordList);//减少余额，减少占用额度
    }
}
