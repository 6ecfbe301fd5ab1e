/*
 * Operation validator whose validate method adds no error messages, so every entity passes.
 */
package kd.occ.occpic.opplugin.rebate.rebatestatement.validators;

import kd.bos.entity.validate.AbstractValidator;

public class RbStatementPayValidator  extends AbstractValidator {
    @Override
    public void validate() {
    }
}
