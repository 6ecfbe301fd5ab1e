/*
 * Checks save and submit validation of a rebate target built with RebatePolicyTest.policy from a
 * scope code and a judging standard taken from RebateHandle. Expected messages are compared as one
 * joined string, so their order matters.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.business.handle.RebateHandle;

/** 返利目标：保存校验 */
class RebateTargetTest extends OccTestSupport {

    private static final String TARGET = RebatePolicyTest.TARGET;

    @Test
    void saveNeedsTheBaselineOfAnAchievementRate() {
        // Scope B with the amount achievement rate: the group line has a range of 0 to 100 but no
        // baseline amount, so save fails on that alone until the baseline is set to ten.
        DynamicObject target = RebatePolicyTest.policy(TARGET, "B", RebateHandle.JIN_E_DA_CHENG_LV);
        DynamicObject line = addLine(target, "itemformulaentity", "group", baseData("ocdbd_itemgroup"), "itemminachive", "0", "itemmaxachive", "100");
        assertEquals("|返利判断标准为金额达成率 ，基线金额必填.", messages(run("save", TARGET, target)));
        line.set("itemblamount", java.math.BigDecimal.TEN);
        assertTrue(run("save", TARGET, target).isSuccess());
        assertEquals("A", load(target.getPkValue(), TARGET).getString("billstatus"));
    }

    @Test
    void ladderRulesOfScopeAll() {
        DynamicObject target = RebatePolicyTest.policy(TARGET, "A", RebateHandle.SHU_LIANG_DA_CHENG_LV);
        // Scope A with the quantity achievement rate and no lines: both the empty standard and the
        // missing baseline quantity are reported.
        assertEquals("|政策目标分录-返利标准必填(不允许为空).|返利判断标准为数量达成率，基线数量必填.", messages(run("submit", TARGET, target)));
        target.set("baselineqty", java.math.BigDecimal.ONE);
        // Rows 0–100, 80–0 and 120–110: row 2's max of 0 counts as missing and its min 80 lies
        // below row 1's max 100; row 3's min 120 is not below its max 110, while 120 against row
        // 2's max 0 raises nothing.
        addLine(target, "formulaentity", "minachive", "0", "maxachive", "100");
        addLine(target, "formulaentity", "minachive", "80", "maxachive", "0");
        addLine(target, "formulaentity", "minachive", "120", "maxachive", "110");
        assertEquals("|返利标准第2行达成率最大值必填。|返利标准第2行达成率最小值必须大于等于第1行达成率最大值。|返利标准第3行达成率最小值必须小于达成率最大值。",
                messages(run("submit", TARGET, target)));
    }
}
