/*
 * Save operation for rebate statements. It registers RbStatementSaveValidator and adds the policy,
 * incentive, date, payment and account fields that this validator and the base plugin need. Entry
 * fields use the "entryentity." prefix so that each entry's policy target and sequence number are
 * loaded.
 */
package kd.occ.occpic.opplugin.rebate.rebatestatement;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.opplugin.rebate.rebatestatement.validators.RbStatementSaveValidator;

public class RbStatementSaveOp extends OcBaseOperationServicePlugIn
{
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The base plugin's validators are kept and this one is added to them.
        super.onAddValidators(e);
        e.addValidator(new RbStatementSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        cols.add("incentivetype");
        cols.add("incentivesubtype");
        cols.add("destcaculatetype");
        cols.add("startdate");
        cols.add("salesattrs");
        cols.add("enddate");
        cols.add("rebatepolicy");
        cols.add("entryentity");
        cols.add("paytype");
        cols.add("account");

        // Dotted keys load fields from the entry rows rather than the header.
        cols.add("entryentity.rebatepolicytarget");
        cols.add("entryentity.seq");
    }

}
