/*
 * Handles the end of the unaudit transaction for rebate statements. It reverses the payment by
 * sending the rebate account pool service one negative account record per entry. Unlike the pay
 * plugin, this code checks only the paytype "B" and not the billstatus. It does not change the
 * bill status, does not set the auto-create flag, and does not sync entry balances. Fields are
 * declared in onPreparePropertys, turned into records in batchUpdateRebateAccounts, and posted in
 * a single service call.
 */
package kd.occ.occpic.opplugin.rebate.rebatestatement;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class RbStatementUnAudit extends AbstractOperationServicePlugIn {

    public final static String pkValue = "id",
            enrtyId = "enrtyId",
            idKey = "_id";

    /**
     * The list includes the entry fields used to build the reversal records (rebateamount,
     * benefitcustomer, echncustomer).
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("paytype");
        e.getFieldKeys().add("rebatetype");
        e.getFieldKeys().add("salechannel");
        e.getFieldKeys().add("customer");
        e.getFieldKeys().add("isbatchsettle");
        e.getFieldKeys().add("country");
        e.getFieldKeys().add("areadept");
        e.getFieldKeys().add("office");
        e.getFieldKeys().add("channel");
        e.getFieldKeys().add("rebatepolicy");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("stmcurrency");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("statementdate");
        e.getFieldKeys().add("account");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("chncustomer");
        e.getFieldKeys().add("sourceorderid");
        e.getFieldKeys().add("sourceorderentryid");
        e.getFieldKeys().add("price");
        e.getFieldKeys().add("saleamount");
        e.getFieldKeys().add("perunitrebateamount");
        e.getFieldKeys().add("rebateamount");
        e.getFieldKeys().add("benefitcustomer");
        e.getFieldKeys().add("echncustomer");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // Nothing is done if the operation produced no bills.
        if(bills == null || bills.length == 0)
            return;

        List<AccountRecord> accountRecordList = new ArrayList<>(100);
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            // Every bill with paytype "B" and entries is reversed, whatever its current
            // billstatus.
            if ("B".equals(bill.getString("paytype"))) { //立即支付
                DynamicObjectCollection dyObjectCollection = bill.getDynamicObjectCollection("entryentity");
                // Bills without entries add no records.
                if (!CollectionUtils.isEmpty(dyObjectCollection)) {
                    accountRecordList.addAll(batchUpdateRebateAccounts(bill, dyObjectCollection));
                }
            }
        }

        //通知返利账户回退余额
        if (!CollectionUtils.isEmpty(accountRecordList)) {
            getRebateServiceResultList(accountRecordList);
        }

    }


    /**
     * 构建返利账户回退记录
     */
    private List<AccountRecord> batchUpdateRebateAccounts(DynamicObject bill, DynamicObjectCollection detailList) {
        // The channel, customer, org, receiving channel and source fields are chosen by the same
        // rules as in the pay plugin, so each reversal matches the account that the payment
        // credited. The only change is the negated amount: for example, an entry with a
        // rebateamount of 120.00 becomes a record of -120.00 under the same balance-adjust update
        // type.
        boolean isbatchsettle = bill.getBoolean("isbatchsettle");
        String rebatetype = bill.getString("rebatetype");
        List<AccountRecord> accountRecordList = new ArrayList<>(detailList.size());
        AccountRecord accountRecord;
        for (DynamicObject entry : detailList) {
            //账户操作
            accountRecord = new AccountRecord();
            accountRecord.setBillType("A"); //单据类型
            accountRecord.setBillEntity("occpic_rebatestatement"); //单据实体

            if (isbatchsettle) {  //支持批量结算
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(entry, "benefitcustomer")); //渠道
                accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(entry, "echncustomer"));//客户
            } else {
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(bill, "channel")); //渠道
                accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(bill, "chncustomer"));//客户
            }
            if (StringUtils.equals(rebatetype, "A")) { //返利类型
                accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bill, "org"));//业务组织
            } else {
                accountRecord.setReceiveChannelId(DynamicObjectUtils.getPkValue(bill, "salechannel")); //销售渠道
            }
            accountRecord.setAccountType(DynamicObjectUtils.getPkValue(bill, "account"));//资金账户类型
            // negate() reverses the sign, so the pool service takes back exactly the amount that
            // was credited on pay.
            accountRecord.setAmount(entry.getBigDecimal("rebateamount").negate());//交易金额  -(负数)
            accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(bill)); //源单ID
            accountRecord.setSourceBillNo(bill.getString("billno"));//源头单据编号
            accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(entry));//源头分录ID
            accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(bill, "stmcurrency"));//币别ID

            accountRecord.setCountryId(DynamicObjectUtils.getPkValue(bill, "country")); //国家
            accountRecord.setAreaDeptId(DynamicObjectUtils.getPkValue(bill, "areadept"));//大区/事业部
            accountRecord.setOfficeId(DynamicObjectUtils.getPkValue(bill, "office")); //办事处

            accountRecord.setPoolType(rebatetype);   //账户类型
            // Unlike pay, this record does not set the auto-create flag.
            accountRecord.setUpdateType(AccountUpdateTypeEnum.balanceAdjust.getValue());//交易类型
            accountRecordList.add(accountRecord);
        }
        return accountRecordList;
    }


    /**
     * 提交返利账户服务，更新账户余额
     */
    private List<ServiceResult> getRebateServiceResultList(List<AccountRecord> accountRecordList) {
        // Calls the occba app's rebate account pool service through the platform dispatcher; the
        // result is cast without a check, and the caller ignores it.
        return (List<ServiceResult>) DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_RebateAccountPoolService", "batchUpdateRebateAccountList", new Object[]{accountRecordList});
    }


}
