/*
 * Edit operation plug-in for rebate policy targets that registers a RebateTargetValidator and
 * lists the fields to load for the operation. This plug-in requests no fields beyond those added
 * in onPreparePropertys. A new field read by the validator therefore needs adding there.
 */
package kd.occ.occpic.opplugin.rebate.target;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.opplugin.rebate.validators.RebateTargetValidator;

/**
 * 返利政策目标-编辑-OP插件
 *
 */
public class RebateTargetEditOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Added after the base class's validators, so it runs alongside whatever super registered.
        e.addValidator(new RebateTargetValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Header fields come first; keys prefixed with formulaentity, itemformulaentity and
        // itemclassentity name fields on rows of those entry collections, so each row's values are
        // loaded.
        List<String> cols = e.getFieldKeys();
        cols.add("name");
        cols.add("billno");
        cols.add("starttime");
        cols.add("endtime");
        cols.add("kpi");
        cols.add("calscopetype");
        cols.add("targetcaltype");
        cols.add("nrebatetype");
        cols.add("nladdertype");
        cols.add("formulaentity.minamount");
        cols.add("formulaentity.maxamount");
        cols.add("formulaentity.minachive");
        cols.add("formulaentity.maxachive");
        cols.add("formulaentity.minqty");
        cols.add("formulaentity.maxqty");
        cols.add("formulaentity.rebatepercent");
        cols.add("formulaentity.rebateamount");
        cols.add("formulaentity.fixedamount");
        cols.add("itemformulaentity.group");
        cols.add("itemformulaentity.itemminamount");
        cols.add("itemformulaentity.itemmaxamount");
        cols.add("itemformulaentity.itemminachive");
        cols.add("itemformulaentity.itemmaxachive");
        cols.add("itemformulaentity.itemminqty");
        cols.add("itemformulaentity.itemmaxqty");
        cols.add("itemformulaentity.itemrebatepercent");
        cols.add("itemformulaentity.itemrebateamount");
        cols.add("itemformulaentity.itemfixedamount");
        cols.add("itemformulaentity.itemblamount");
        cols.add("itemformulaentity.itemblqty");
        cols.add("itemclassentity.id");
        // Baseline amount and quantity are header fields even though they are listed after the
        // entry keys.
        cols.add("baselineamount");
        cols.add("baselineqty");
    }
}
