/*
 * Routes validate() by operation key, compared without regard to case, to one of four hook methods
 * that subclasses override; each hook does nothing by default. The class also reads a list-page
 * flag from the operation option and creates one ValidateCenter per validator instance on first
 * use.
 */
package kd.occ.ocbase.common.validator;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 批量校验器基类：按操作编码把单据交给 save、submit、unaudit，其余操作交给 otherOP
 */
public abstract class BatchFastValidator extends AbstractValidator {

    /** 操作参数：值为 "true" 时表示操作从列表页发起 */
    public static final String IS_FROM_LIST_PAGE = "isfromlistpage";

    private ValidateCenter vc;

    @Override
    public void validate() {
        String opKey = this.getOperateKey();
        ExtendedDataEntity[] datas = this.getDataEntities();
        // "SAVE" and "save" both reach save, because the comparison uses equalsIgnoreCase.
        if ("save".equalsIgnoreCase(opKey)) {
            save(datas);
        } else if ("submit".equalsIgnoreCase(opKey)) {
            submit(datas);
        } else if ("unaudit".equalsIgnoreCase(opKey)) {
            unaudit(datas);
        } else {
            // Any key other than save, submit and unaudit, audit included, arrives here together
            // with its key, so a single override can branch on it.
            otherOP(opKey, datas);
        }
    }

    public void save(ExtendedDataEntity[] datas) {
    }

    public void submit(ExtendedDataEntity[] datas) {
    }

    public void unaudit(ExtendedDataEntity[] datas) {
    }

    public void otherOP(String opKey, ExtendedDataEntity[] datas) {
    }

    /**
     * 是否从列表页发起的操作：操作参数 {@value #IS_FROM_LIST_PAGE} 为 "true"
     */
    public boolean isFromListPage() {
        OperateOption option = this.getOption();
        // Only the exact string "true" counts; a null option or a missing variable gives false.
        return option != null && "true".equals(option.getVariableValue(IS_FROM_LIST_PAGE));
    }

    /** 订货关系校验 */
    public ValidateCenter getVc() {
        // Created on first request and then reused for the life of this validator.
        if (vc == null) {
            vc = new ValidateCenter();
        }
        return vc;
    }
}
