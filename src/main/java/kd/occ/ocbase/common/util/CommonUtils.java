/*
 * Returns a new OperateOption on each call, so variables set on one caller's option never reach
 * another caller's.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.OperateOption;

/**
 * 通用工具
 */
public class CommonUtils {

    /** 后台调用操作时使用的操作参数 */
    public static OperateOption getOperateOption() {
        return OperateOption.create();
    }
}
