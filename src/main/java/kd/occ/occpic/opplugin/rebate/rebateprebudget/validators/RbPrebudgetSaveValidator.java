/*
 * A save validator for the budget approval bill: its validate method adds no error results, so it
 * never stops a save.
 */
package kd.occ.occpic.opplugin.rebate.rebateprebudget.validators;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 预算核定单保存验证
 */

public class RbPrebudgetSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
