/*
 * Reads the operation-option variable quickchange and, when it is exactly "true", forces the bill
 * status to the audited code. afterExecuteOperationTransaction removes the variable, so
 * isQuickChange on the same option returns false afterwards.
 */
package kd.occ.ocbase.business.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.status.Status;

/**
 * 快速变更：已审核单据变更后保存，仍保持审核状态
 */
public class QuickChangeHelper {

    /** 操作参数：值为 "true" 时表示快速变更 */
    public static final String QUICK_CHANGE = "quickchange";

    public static boolean isQuickChange(OperateOption option) {
        // A null option, a missing variable, or any other value, including "TRUE", counts as not a
        // quick change, because equals is case-sensitive.
        return option != null && "true".equals(option.getVariableValue(QUICK_CHANGE));
    }

    /** 快速变更时单据保持已审核 */
    public static void setDataStatus(DynamicObject bill, OperateOption option) {
        if (isQuickChange(option)) {
            bill.set("billstatus", Status.AUDITED.toString());
        }
    }

    /** 结束快速变更 */
    public static void afterExecuteOperationTransaction(OperateOption option) {
        // Unlike isQuickChange, this method dereferences the option directly, so the option must
        // not be null.
        option.removeVariable(QUICK_CHANGE);
    }
}
