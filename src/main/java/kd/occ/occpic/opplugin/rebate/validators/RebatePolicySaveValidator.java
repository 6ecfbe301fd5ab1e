/*
 * Deprecated save validator for rebate policies; validate adds no errors.
 */
package kd.occ.occpic.opplugin.rebate.validators;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 返利方案保存操作服务端校验器
 */
@Deprecated
public class RebatePolicySaveValidator extends AbstractValidator{

	@Override
	public void validate() {
	}
	
}
