/*
 * Maps the four preset ladder-type ids, 1 to 4, to yes/no checks. Each check is a plain equality
 * on the id, and isDaChengLv groups ids 3 and 4 together.
 */
package kd.occ.ocbase.business.handle;

/**
 * 返利阶梯方式判断
 */
public class RebateHandle {

    /** 预置阶梯方式：金额阶梯 */
    public static final long JIN_E_JIE_TI = 1L;
    /** 预置阶梯方式：数量阶梯 */
    public static final long SHU_LIANG_JIE_TI = 2L;
    /** 预置阶梯方式：金额达成率 */
    public static final long JIN_E_DA_CHENG_LV = 3L;
    /** 预置阶梯方式：数量达成率 */
    public static final long SHU_LIANG_DA_CHENG_LV = 4L;

    public static boolean isJinEJieTi(long ladderTypeId) {
        return ladderTypeId == JIN_E_JIE_TI;
    }

    public static boolean isShuLiangJieTi(long ladderTypeId) {
        return ladderTypeId == SHU_LIANG_JIE_TI;
    }

    public static boolean isJinEDaChengLv(long ladderTypeId) {
        return ladderTypeId == JIN_E_DA_CHENG_LV;
    }

    public static boolean isShuLiangDaChengLv(long ladderTypeId) {
        return ladderTypeId == SHU_LIANG_DA_CHENG_LV;
    }

    /** 金额达成率或数量达成率 */
    public static boolean isDaChengLv(long ladderTypeId) {
        // True only for 3 or 4. Ids 1 and 2, and any other value such as 0, give false.
        return isJinEDaChengLv(ladderTypeId) || isShuLiangDaChengLv(ladderTypeId);
    }
}
