package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** 返利使用单：审核使用返利，反审核退回 */
class RebateUseTest extends OccTestSupport {

    private static final String USE = "occpic_rebateuse";

    private final DynamicObject org = baseData("bos_org");
    private final DynamicObject channel = baseData("ocdbd_channel");
    private final DynamicObject customer = baseData("bd_customer");
    private final DynamicObject type = baseData("ocdbd_accounttype");
    private final DynamicObject currency = baseData("bd_currency");
    private final Object accountId = account(org, channel, customer, type, currency, "100").getPkValue();

    private DynamicObject audited() {
        DynamicObject use = newBill(USE);
        use.set("org", org);
        use.set("channel", channel);
        use.set("customer", customer);
        use.set("currency", currency);
        addLine(use, "entryentity", "account", type, "amount", "40");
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
