/*
 * Disables rebate policies in bulk. First the validator runs. Inside the transaction, each loaded
 * policy gets billstatus "D", is recorded as a success, and all policies are saved together. After
 * the transaction, the policy ids collected as successes are used to set the same status on the
 * t_occpic_rebatetarget rows whose fpolicyid matches. The success id list on operationResult is
 * the state the two transaction hooks share, so the second hook relies on the first having filled
 * it.
 */
package kd.occ.occpic.opplugin.rebate.policy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.opplugin.rebate.validators.RebatePolicyValidator;

import org.apache.commons.lang3.StringUtils;

/**
* @description  设置政策状态为禁用
*/

public class BatchDisableRebatePolicyOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RebatePolicyValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        // Loads billstatus so that beginOperationTransaction can set it on each entity.
        cols.add("billstatus");// 单据状态
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] datas = e.getDataEntities();
        if (datas == null || datas.length <= 0) {
            return;
        }

        for (DynamicObject dataEntity : datas) {
            dataEntity.set("billstatus", "D");
            // Each id added here is what endOperationTransaction later reads back to update the
            // target rows.
            operationResult.addSuccessPkId(dataEntity.getPkValue());
        }
        SaveServiceHelper.save(datas);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e)
    {
        DynamicObject[] datas = e.getDataEntities();
        if (datas == null || datas.length <= 0) {
            return;
        }
        List<Object> ids = operationResult.getSuccessPkIds();
        if(ids.size() > 0)
        {
            DBRoute dbRoute = new DBRoute("drp");
            // The ids are joined with commas to form the IN list; for example, ids 101 and 102
            // give "in (101,102)".
            String sql = "update t_occpic_rebatetarget set fbillstatus = 'D' where fpolicyid in (" + StringUtils.join(ids.toArray(), ",") + ")";
            DB.execute(dbRoute, sql);
        }
    }

}
