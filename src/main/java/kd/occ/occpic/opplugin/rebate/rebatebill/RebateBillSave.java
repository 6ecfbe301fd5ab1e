/*
 * Save operation plug-in that keeps the base class validators and adds RebateBillValidator, so
 * every saved rebate bill also goes through that check.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.opplugin.rebate.validators.RebateBillValidator;

/**
 * 保存操作插件
 */
public class RebateBillSave extends OcBaseOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new RebateBillValidator());
	}

}
