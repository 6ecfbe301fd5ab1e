/*
 * Attaches RebatePolicyValidator to the rebate policy unaudit operation, so the same checks used
 * by the edit and batch-disable operations run before unauditing.
 */
package kd.occ.occpic.opplugin.rebate.policy;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.opplugin.rebate.validators.RebatePolicyValidator;

/**
* @description  返利政策 - 反审核操作
*/

public class RebatePolicyUnauditOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        e.addValidator(new RebatePolicyValidator());
    }

}
