/*
 * Runs AdjustAmountSaveValidator when balance adjustment bills are saved. It loads the header
 * currency, org, signparty and billstatus, plus each entry's customer, account type, currency,
 * channel and adjustment amount. This is the same field set the submit and delete operations
 * request, so the validator can read these values.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.opplugin.rebate.rebatebill.validators.AdjustAmountSaveValidator;

/**
* @description  返利金额调整-保存类
*/

public class AdjustAmountSaveOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AdjustAmountSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // Entry fields use the entryentity prefix so that they load for every entry row.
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

}
