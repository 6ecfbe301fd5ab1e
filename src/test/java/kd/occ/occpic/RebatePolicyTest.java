/*
 * Checks the rebate policy: standard-line rules for each scope and ladder type, a quick-change
 * save that pushes a target, unaudit guarded by targets, and disabling. Scope "A" keeps its ladder
 * in entryentity, while scope "B" keeps one ladder per item group in itemformulaentity. Policies
 * and targets that need a given status are saved directly, which bypasses the operations.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.business.handle.RebateHandle;
import kd.occ.ocbase.business.helper.QuickChangeHelper;

/** 返利政策：保存校验、快速变更下推、反审核、失效 */
class RebatePolicyTest extends OccTestSupport {

    static final String POLICY = "occpic_rebatepolicy";
    static final String TARGET = "occpic_rebatetarget";

    /**
     * The ladder type is base data whose id is the given RebateHandle constant, so the ladder kind
     * reaches the policy through that id.
     */
    static DynamicObject policy(String entity, String scope, long ladderType) {
        DynamicObject policy = newBill(entity);
        policy.set("calscopetype", scope);
        policy.set("nladdertype", baseData("occpic_laddertype", ladderType));
        return policy;
    }

    /** 全部口径、金额阶梯，两行返利标准 */
    private static DynamicObject amountPolicy(String secondMin) {
        // Two lines: 0 to 100, then secondMin to 200. A secondMin of 50 overlaps the first line's
        // maximum and is refused; 100 passes.
        DynamicObject policy = policy(POLICY, "A", RebateHandle.JIN_E_JIE_TI);
        addLine(policy, "entryentity", "minamount", "0", "maxamount", "100");
        addLine(policy, "entryentity", "minamount", secondMin, "maxamount", "200");
        return policy;
    }

    /**
     * Three lines of savedPolicy: the policy is stored with any status and no operation, so
     * unaudit and disable can be tried from each state.
     */
    private static DynamicObject savedPolicy(String status) {
        DynamicObject policy = amountPolicy("100");
        policy.set("billstatus", status);
        return save(policy);
    }

    /**
     * The target is audited (status C), with one extra field set to mark it in use or not.
     */
    private static DynamicObject target(DynamicObject policy, String field, Object value) {
        DynamicObject target = newBill(TARGET);
        target.set("policy", policy);
        target.set("billstatus", "C");
        target.set(field, value);
        return save(target);
    }

    private static String saveMessages(DynamicObject policy) {
        return messages(run("save", POLICY, policy));
    }

    @Test
    void saveChecksTheStandardLines() {
        assertEquals("|返利标准第2行金额最小值必须大于等于第1行金额最大值。", saveMessages(amountPolicy("50")));
        DynamicObject policy = amountPolicy("100");
        assertTrue(run("submit", POLICY, policy).isSuccess());
        assertEquals("B", load(policy.getPkValue(), POLICY).getString("billstatus"));
    }

    @Test
    void ladderRulesOfScopeAll() {
        // An amount ladder with no standard lines at all is refused.
        assertEquals("|返利政策分录-返利标准必填(不允许为空).", saveMessages(policy(POLICY, "A", RebateHandle.JIN_E_JIE_TI)));
        DynamicObject missing = policy(POLICY, "A", RebateHandle.SHU_LIANG_JIE_TI);
        addLine(missing, "entryentity", "minqty", "0", "maxqty", "0");
        addLine(missing, "entryentity", "minqty", "10", "maxqty", "0");
        addLine(missing, "entryentity", "minqty", "0", "maxqty", "30");
        assertEquals("|返利标准第1行数量最大值必填。|返利标准第2行数量最大值必填。|返利标准第3行数量最小值必填。", saveMessages(missing));
        // On a rate ladder, a zero baseline amount and a minimum rate of 90 above a maximum of 80
        // are both reported, in that order.
        DynamicObject reversed = policy(POLICY, "A", RebateHandle.JIN_E_DA_CHENG_LV);
        addLine(reversed, "entryentity", "minachive", "90", "maxachive", "80");
        addLine(reversed, "incomecusentity", "blamount", "0");
        assertEquals("|返利判断标准为金额达成率 ，基线金额必填.|返利标准第1行达成率最小值必须小于达成率最大值。", saveMessages(reversed));
    }

    @Test
    void ladderRulesOfScopeGroupHoldPerGroup() {
        // Scope "B" needs item standard lines, and its message differs from scope "A".
        assertEquals("|返利政策分录-商品返利标准必填(不允许为空).", saveMessages(policy(POLICY, "B", RebateHandle.JIN_E_JIE_TI)));
        DynamicObject policy = policy(POLICY, "B", RebateHandle.SHU_LIANG_DA_CHENG_LV);
        DynamicObject group1 = baseData("ocdbd_itemgroup");
        DynamicObject group2 = baseData("ocdbd_itemgroup");
        addLine(policy, "itemformulaentity", "group", group1, "itemminachive", "10", "itemmaxachive", "100", "itemblqty", "5");
        addLine(policy, "itemformulaentity", "group", group2, "itemminachive", "10", "itemmaxachive", "100", "itemblqty", "5");
        addLine(policy, "itemformulaentity", "group", group1, "itemminachive", "100", "itemmaxachive", "200", "itemblqty", "5");
        assertTrue(run("save", POLICY, policy).isSuccess(), saveMessages(policy));
        addLine(policy, "itemformulaentity", "group", group2, "itemminachive", "50", "itemmaxachive", "200");
        assertEquals("|返利判断标准为数量达成率，基线数量必填.|商品返利标准第4行达成率最小值必须大于等于第2行达成率最大值。", saveMessages(policy));
    }

    @Test
    void quickChangeKeepsThePolicyAuditedAndPushesItToANewTarget() {
        DynamicObject policy = savedPolicy("C");
        // Push type "B" with status A marks a bill that is being changed. The quick-change option
        // is what leads save to keep it audited and push a target.
        policy.set("pushtype", "B");
        policy.set("billstatus", "A");//变更中的单据
        OperateOption option = OperateOption.create();
        option.setVariableValue(QuickChangeHelper.QUICK_CHANGE, "true");
        assertTrue(run("save", POLICY, policy, option).isSuccess());
        // The policy stays at status C, and exactly one target is created with both standard lines
        // copied, the second keeping its maximum of 200.
        assertEquals("C", load(policy.getPkValue(), POLICY).getString("billstatus"));
        DynamicObject[] targets = loadBy(TARGET, "policy", policy.getPkValue());
        assertEquals(1, targets.length);
        assertEquals(2, targets[0].getDynamicObjectCollection("formulaentity").size());
        assertEquals("200", text(targets[0].getDynamicObjectCollection("formulaentity").get(1).getBigDecimal("maxamount")));
        // After the operation the option no longer reports a quick change.
        assertFalse(QuickChangeHelper.isQuickChange(option));
    }

    @Test
    void unauditRemovesTheTargetsOrIsRefusedWhileOneIsInUse() {
        DynamicObject policy = savedPolicy("C");
        // A target that is not pre-settled is deleted on unaudit, and the policy returns to status
        // A.
        DynamicObject target = target(policy, "presettle", false);
        assertTrue(run("unaudit", POLICY, policy.getPkValue()).isSuccess());
        assertEquals("A", load(policy.getPkValue(), POLICY).getString("billstatus"));
        assertNull(load(target.getPkValue(), TARGET));
        // Any one of these blocks unaudit: a pre-settled target, calculation status B, or a target
        // still at status A. Each time the policy stays at C and the target is kept.
        for (Object[] inUse : new Object[][]{{"presettle", true}, {"calculatestatus", "B"}, {"billstatus", "A"}}) {
            DynamicObject used = savedPolicy("C");
            DynamicObject usedTarget = target(used, (String) inUse[0], inUse[1]);
            assertEquals("|存在下游单据，不能反审核。", messages(run("unaudit", POLICY, used.getPkValue())));
            assertEquals("C", load(used.getPkValue(), POLICY).getString("billstatus"));
            assertEquals(usedTarget.getString("billno"), load(usedTarget.getPkValue(), TARGET).getString("billno"));
        }
    }

    @Test
    void disablepolicyDisablesAnAuditedPolicyAndItsTargets() {
        DynamicObject policy = savedPolicy("C");
        DynamicObject target = target(policy, "presettle", false);
        // Disabling moves both the policy and its target to status D.
        assertTrue(run("disablepolicy", POLICY, policy.getPkValue()).isSuccess());
        assertEquals("D", load(policy.getPkValue(), POLICY).getString("billstatus"));
        assertEquals("D", load(target.getPkValue(), TARGET).getString("billstatus"));
        for (String status : new String[]{"A", "B", "D"}) {
            DynamicObject refused = savedPolicy(status);
            // Status D gets the already-disabled message; A and B get the not-audited message. The
            // status never changes.
            String message = "D".equals(status) ? "编号%1$s的单据状态已为“失效”。" : "编号%1$s的单据状态不为“审核”，不允许失效。";
            assertEquals("|" + String.format(message, refused.getString("billno")), messages(run("disablepolicy", POLICY, refused.getPkValue())));
            assertEquals(status, load(refused.getPkValue(), POLICY).getString("billstatus"));
        }
    }
}
