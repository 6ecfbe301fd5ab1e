/*
 * Checks that auditing a rebate use bill takes its line amount of 40 from the account prepared by
 * AccountTestSupport and that unaudit puts it back: 60 after audit plus 40 gives the 100 expected
 * after unaudit.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** 返利使用单：审核使用返利，反审核退回 */
class RebateUseTest extends AccountTestSupport {

    private static final String USE = "occpic_rebateuse";

    private DynamicObject audited() {
        DynamicObject use = newBill(USE);
        use.set("org", org);
        use.set("channel", channel);
        use.set("customer", customer);
        use.set("currency", currency);
        addLine(use, "entryentity", "account", type, "amount", "40");
        // The save result is not asserted; it is checked only through the audit that follows.
        run("save", USE, use);
        assertTrue(run("audit", USE, use.getPkValue()).isSuccess());
        return use;
    }

    @Test
    void auditUsesTheAmountFromTheAccount() {
        audited();
        assertAccount("60/0/60", accountId);
    }

    @Test
    void unauditGivesTheAmountBack() {
        DynamicObject use = audited();
        assertTrue(run("unaudit", USE, use.getPkValue()).isSuccess());
        assertAccount("100/0/100", accountId);
    }
}
