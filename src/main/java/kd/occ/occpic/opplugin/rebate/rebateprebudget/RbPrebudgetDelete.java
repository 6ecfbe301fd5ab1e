/*
 * After the deletion of prebudget bills, gathers the rebate target ids referenced by each bill's
 * entry lines and switches the presettle flag on those targets from true to false, using a single
 * load and a single update. The save plug-in in this package sets the same flag to true, so
 * deleting a bill undoes the mark it placed on its targets.
 */
package kd.occ.occpic.opplugin.rebate.rebateprebudget;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 单据删除生命周期
 *
 */
public class RbPrebudgetDelete extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// The entry's target reference must be loaded, or the loop below would find it empty.
		e.getFieldKeys().add("repolicytarget");
	}
	/**
	 * 操作事务结束后
	 * @param e 操作事务结束事件参数
	 */
	@Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] datas = e.getDataEntities();
        if (datas == null || datas.length <= 0) {
            return;
        }
        // The set removes duplicates, so a target shared by several lines or bills is updated only
        // once.
        Set<Long> repolicyTargetIdSet = new HashSet<>(0);
        DynamicObject repolicytarget = null;
        for (DynamicObject data : datas) {
        	DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
        	if(CollectionUtils.isEmpty(entryEntity)) {
        		continue;
        	}
        	for(DynamicObject entry : entryEntity) {
        		repolicytarget = entry.getDynamicObject("repolicytarget");
        		if (repolicytarget == null) {
        			continue;
        		}
        		long repolicyTargetId = entry.getLong("repolicytarget_id");
				repolicyTargetIdSet.add(repolicyTargetId);
        	}
        }
        
        updateRebateTarget(repolicyTargetIdSet);
    }
	
	private void updateRebateTarget(Set<Long> repolicyTargetIdSet) {
		if(repolicyTargetIdSet == null || repolicyTargetIdSet.size() == 0) {
			return;
		}
		QFilter filter = new QFilter("id", "in", repolicyTargetIdSet);
		// Filtering on presettle = true loads only the targets that need changing; if none match,
		// nothing is saved.
		filter.and("presettle", "=", Boolean.TRUE);
		DynamicObject[] rebateTargets = BusinessDataServiceHelper.load("occpic_rebatetarget", "presettle", filter.toArray());
		if(rebateTargets == null || rebateTargets.length <= 0) {
			return;
		}
		for (DynamicObject rebateTarget : rebateTargets) {
			rebateTarget.set("presettle", Boolean.FALSE);
		}
		SaveServiceHelper.update(rebateTargets);
	}
}
