/*
 * When the settlement-completed operation's transaction ends, marks each prebudget bill as budget
 * finished, saves the bills, and then moves every rebate target referenced by their entry lines to
 * the calculation-ended status. Targets already in that status are filtered out of the load, so
 * only the ones that need a change are saved.
 */
package kd.occ.occpic.opplugin.rebate.rebateprebudget;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.occpic.CalculateStatus;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 预结算结算完成生命周期
 */
public class SettlementCompleted extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("isbudgetfinish");
        // The entry's target reference is needed to collect target ids, and isbudgetfinish is
        // written below.
        e.getFieldKeys().add("entryentity.repolicytarget");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] billArray = e.getDataEntities();
        //处理规则计算进度为已结束
        if (billArray == null || billArray.length <= 0) {
            return;
        }
        // The initial capacity allows for about ten lines per bill; the set also merges ids that
        // are shared across lines.
        Set<Object> rebateTargetIdSet = new HashSet<>(billArray.length * 10);
        for (DynamicObject bill : billArray) {
            bill.set("isbudgetfinish", true);

            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                rebateTargetIdSet.add(DynamicObjectUtils.getDynamicObjectLPkValue(entry, "repolicytarget"));
            }
        }
        // The bills are saved before the targets in a separate call, so the flag is stored even
        // when no target needs updating.
        SaveServiceHelper.save(billArray);
        if (!CollectionUtils.isEmpty(rebateTargetIdSet)) {
            QFilter qf = new QFilter("id", "in", rebateTargetIdSet);
            // The status is compared by the enum's string form, which is the same value written
            // below.
            qf.and("calculatestatus", "!=", CalculateStatus.JISUANJIESHU.toString());
            DynamicObject[] rebateTargetArray = BusinessDataServiceHelper.load("occpic_rebatetarget", "calculatestatus", qf.toArray());
            if (rebateTargetArray != null && rebateTargetArray.length > 0) {
                for (DynamicObject rebateTarget : rebateTargetArray) {
                    rebateTarget.set("calculatestatus", CalculateStatus.JISUANJIESHU.toString());
                }
                SaveServiceHelper.save(rebateTargetArray);
            }
        }
    }

}
