/*
 * Runs as an operation plug-in for result rebate bills: it asks the framework to load the header
 * and detail fields the handler reads, then, inside the operation's transaction, passes each
 * selected bill in turn to RebateACTHandle.rebateBill2AdvanceACT to produce advance-funding
 * details.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.business.handle.RebateACTHandle;

/**
 * @desc   : 结果返利单，生成垫资明细
 */
public class RebateBill2AdvanceACT extends OcBaseOperationServicePlugIn{
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);

		// The framework loads only the keys listed here, so any field the handler reads must be
		// added to this list.
		List<String> cols = e.getFieldKeys();
		cols.add("owner");
		cols.add("customer");
		cols.add("currency");
		cols.add("billno");
		cols.add("billstatus");
		cols.add("detail");
		cols.add("amount");
		cols.add("detail.seq");
		cols.add("accounttype");
		cols.add("settmenttype");//通路
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] datas = e.getDataEntities();
		RebateACTHandle handle = new RebateACTHandle();
		for (DynamicObject data : datas) {
			handle.rebateBill2AdvanceACT(data);
		}
	}
}
