/*
 * Blocks deletion of balance adjustment bills that already have records in occpic_flowrecord. It
 * loads header and entry fields. Inside the transaction it checks every bill and throws one
 * KDBizException if any bill's number matches a flow record's sourcebillno, which stops the whole
 * delete.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
* @description  AdjustAmountDeleteplugin
*    返利余额调整-删除
*/

public class AdjustAmountDeleteplugin extends OcBaseOperationServicePlugIn {
    /**
     * Entity name of the flow records, which are searched by source bill number.
     */
    public static final String OCCPIC_FLOWRECORD = "occpic_flowrecord";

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
        // A single flag covers the whole batch: one bill with flow records makes the entire delete
        // fail, not just that bill.
        boolean canDelete=true;
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];//遍历单据
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
            for (int j = 0; j <entry.size(); j++){
                // 流水记录
                if(QueryServiceHelper.exists(OCCPIC_FLOWRECORD, new QFilter("sourcebillno", "=", bill.get("billno")).toArray())) {//存在
                    canDelete=false;
                }
            }
        }
        if (!canDelete) {
            // The message is loaded by resource key for localization. Because it is thrown after
            // the loop, it fails the transaction for all bills.
            throw new KDBizException(ResManager.loadKDString("调整单已存在激励流水，不可删除。", "AdjustAmountDeleteplugin_0", "occ-occpic-opplugin", new Object[0]));
        }
    }



}
