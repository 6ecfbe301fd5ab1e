/*
 * Deprecated validator whose validate method does nothing, so it never reports errors.
 */
package kd.occ.occpic.opplugin.rebate.validators;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 返利政策-失效返利政策-校验器
 *
 */
@Deprecated
public class UnableRebatePolicyValidator extends AbstractValidator {

    @Override
    public void validate() {}

}
