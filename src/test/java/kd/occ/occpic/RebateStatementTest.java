/*
 * Drives the rebate statement through the save, audit and unaudit operations via run. Save must
 * reject an empty account for order deduction. Once a policy is set, it must also reject missing
 * dates, reversed dates and lines without targets. Audit moves the bill to status D and credits
 * each line into its own rebate account, found by the line's id as source entry, and unaudit
 * brings those accounts back to zero.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** 返利结算单：保存校验，审核付款入账，反审核退回 */
class RebateStatementTest extends OccTestSupport {

    private static final String STATEMENT = "occpic_rebatestatement";

    /**
     * One account type instance is kept so a test can clear the header account and put the same
     * one back.
     */
    private final DynamicObject type = baseData("ocdbd_accounttype");

    /** 下单抵扣，两行返利 10、20 */
    private DynamicObject statement() {
        DynamicObject statement = newBill(STATEMENT);
        statement.set("paytype", "B");
        statement.set("rebatetype", "A");
        statement.set("org", baseData("bos_org"));
        statement.set("channel", baseData("ocdbd_channel"));
        statement.set("chncustomer", baseData("bd_customer"));
        statement.set("stmcurrency", baseData("bd_currency"));
        statement.set("account", type);
        addLine(statement, "entryentity", "rebateamount", "10");
        addLine(statement, "entryentity", "rebateamount", "20");
        return statement;
    }

    private DynamicObject audited() {
        DynamicObject statement = statement();
        // Save must succeed first, because audit is given only the stored bill's id.
        assertTrue(run("save", STATEMENT, statement).isSuccess());
        assertTrue(run("audit", STATEMENT, statement.getPkValue()).isSuccess());
        return statement;
    }

    /**
     * Expects exactly one account per line, so a second account for the same line fails here as
     * well.
     */
    private static Object lineAccount(DynamicObject line) {
        DynamicObject[] accounts = loadBy("ocdbd_rebateaccount", "sourceentryid", line.getPkValue());
        assertEquals(1, accounts.length);
        return accounts[0].getPkValue();
    }

    @Test
    void saveNeedsTheAccountOfAnOrderDeduction() {
        DynamicObject statement = statement();
        statement.set("account", null);
        // With the account empty only this message is expected; putting the account back lets save
        // pass and leaves the bill in status A.
        assertEquals("|支付方式＝下单抵扣，返利账户不允许为空。", messages(run("save", STATEMENT, statement)));
        statement.set("account", type);
        assertTrue(run("save", STATEMENT, statement).isSuccess());
        assertEquals("A", load(statement.getPkValue(), STATEMENT).getString("billstatus"));
    }

    @Test
    void saveOfAPolicyStatementNeedsDatesInOrderAndLineTargets() {
        DynamicObject statement = statement();
        // Linking any saved policy makes the dates and each line's target required, which adds one
        // message per line, numbered from 1.
        statement.set("rebatepolicy", save(newBill("occpic_rebatepolicy")));
        assertEquals("|请填写开始日期。|请填写结束日期。|分录第1行：请填写返利政策目标。|分录第2行：请填写返利政策目标。", messages(run("save", STATEMENT, statement)));
        // The end date lies a month before the start date and the targets are now filled, so the
        // date order is the only failure left.
        statement.set("startdate", date("2024-02-01"));
        statement.set("enddate", date("2024-01-01"));
        for (DynamicObject line : statement.getDynamicObjectCollection("entryentity")) {
            line.set("rebatepolicytarget", save(newBill("occpic_rebatetarget")));
        }
        assertEquals("|结束日期必须≥开始日期。", messages(run("save", STATEMENT, statement)));
    }

    @Test
    void auditPaysEachLineIntoItsOwnAccount() {
        DynamicObject statement = audited();
        DynamicObject saved = load(statement.getPkValue(), STATEMENT);
        assertEquals("D", saved.getString("billstatus"));
        // account_id reads the id of the account reference, so the saved header must still point
        // at the same type.
        assertEquals(type.getPkValue(), saved.get("account_id"));
        List<DynamicObject> lines = saved.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < 2; i++) {
            String amount = i == 0 ? "10" : "20";
            assertAccount(amount + "/0/" + amount, lineAccount(lines.get(i)));
            assertEquals("0/" + amount, text(lines.get(i).getBigDecimal("occupyamount")) + "/" + text(lines.get(i).getBigDecimal("availablebalance")));
        }
    }

    @Test
    void unauditTakesTheCreditsBack() {
        DynamicObject statement = audited();
        // Unaudit of the audited bill must reverse both credits, so each line's account ends at
        // 0/0/0.
        assertTrue(run("unaudit", STATEMENT, statement.getPkValue()).isSuccess());
        for (DynamicObject line : statement.getDynamicObjectCollection("entryentity")) {
            assertAccount("0/0/0", lineAccount(line));
        }
    }
}
