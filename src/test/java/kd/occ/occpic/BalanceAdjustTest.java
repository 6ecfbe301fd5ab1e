/*
 * Drives the rebate balance adjustment bill through save, submit, unsubmit, audit, unaudit and
 * delete. It checks the bill status and the balance/occupation/available of the inherited account,
 * which starts at 100/0/100.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** 返利余额调整单：保存、提交、撤销、审核、反审核、删除 */
class BalanceAdjustTest extends AccountTestSupport {

    private static final String ADJUST = "occpic_balanceadjust";

    /**
     * Adds one line per amount, so passing no amounts gives a bill with no lines. All lines share
     * the inherited channel, type and currency; only the customer varies, so a customer without an
     * account can be tried.
     */
    private DynamicObject bill(DynamicObject lineCustomer, String... amounts) {
        DynamicObject bill = newBill(ADJUST);
        bill.set("org", org);
        for (String amount : amounts) {
            DynamicObject line = bill.getDynamicObjectCollection("entryentity").addNew();
            line.set("customer", lineCustomer);
            line.set("accounttype", type);
            line.set("currency", currency);
            line.set("channel", channel);
            line.set("adjustamount", new BigDecimal(amount));
        }
        return bill;
    }

    private DynamicObject submitted() {
        // Lines +50 and -30. On submit only the -30 line is occupied (100/30/70). On audit both
        // lines hit the balance, 100 + 50 - 30 = 120, and the occupation is cleared.
        DynamicObject bill = bill(customer, "50", "-30");
        assertTrue(run("save", ADJUST, bill).isSuccess());
        assertTrue(run("submit", ADJUST, bill.getPkValue()).isSuccess());
        return bill;
    }

    @Test
    void saveNeedsALineOnAnExistingAccount() {
        // A bill with no lines fails with a single validation message and no exception message.
        OperationResult noLine = run("save", ADJUST, bill(customer));
        assertEquals("|必须填写一行激励账户信息。", messages(noLine));
        DynamicObject other = baseData("bd_customer");
        // A fresh customer has no account, so save fails with a message that contains that
        // customer's key.
        OperationResult noAccount = run("save", ADJUST, bill(other, "10"));
        assertFalse(noAccount.isSuccess());
        assertTrue(noAccount.getMessage().contains(String.valueOf(other.getPkValue())), noAccount.getMessage());
        DynamicObject bill = bill(customer, "10");
        assertTrue(run("save", ADJUST, bill).isSuccess());
        assertEquals("A", load(bill.getPkValue(), ADJUST).getString("billstatus"));
    }

    @Test
    void submitOccupiesTheNegativeLinesWithAFlowRecordOfTheLine() {
        DynamicObject bill = submitted();
        assertAccount("100/30/70", accountId);
        DynamicObject[] flows = loadBy("occpic_flowrecord", "sourcebillid", bill.getPkValue());
        // Only the negative line, entry index 1, produces a flow record, and it carries that
        // line's entry id.
        assertEquals(1, flows.length);
        assertEquals(bill.getDynamicObjectCollection("entryentity").get(1).getPkValue(), flows[0].get("sourceentryid"));
        assertEquals(accountId, flows[0].getDynamicObject("account").getPkValue());
    }

    @Test
    void unsubmitReleasesTheOccupation() {
        DynamicObject bill = submitted();
        assertTrue(run("unsubmit", ADJUST, bill.getPkValue()).isSuccess());
        // Unsubmit takes the 30 back off the occupation, so the balance is untouched.
        assertAccount("100/0/100", accountId);
    }

    @Test
    void auditRaisesAndLowersTheBalance() {
        DynamicObject bill = submitted();
        assertTrue(run("audit", ADJUST, bill.getPkValue()).isSuccess());
        assertAccount("120/0/120", accountId);
        assertEquals("C", load(bill.getPkValue(), ADJUST).getString("billstatus"));
    }

    @Test
    void unauditTakesEveryLineBackOffTheBalance() {
        DynamicObject bill = submitted();
        run("audit", ADJUST, bill.getPkValue());
        assertTrue(run("unaudit", ADJUST, bill.getPkValue()).isSuccess());
        // Unaudit reverses both lines, 120 - 50 + 30 = 100, and no occupation is restored.
        assertAccount("100/0/100", accountId);
    }

    @Test
    void deleteIsRefusedOnceTheBillHasFlowRecords() {
        DynamicObject bill = submitted();
        // The submitted bill already has a flow record from its negative line, so delete is
        // refused and the bill remains. A bill that was only saved has no flow records and can be
        // deleted.
        OperationResult refused = run("delete", ADJUST, bill.getPkValue());
        assertEquals("调整单已存在激励流水，不可删除。", refused.getMessage());
        assertNotNull(load(bill.getPkValue(), ADJUST));
        DynamicObject saved = bill(customer, "10");
        run("save", ADJUST, saved);
        assertTrue(run("delete", ADJUST, saved.getPkValue()).isSuccess());
        assertNull(load(saved.getPkValue(), ADJUST));
    }
}
