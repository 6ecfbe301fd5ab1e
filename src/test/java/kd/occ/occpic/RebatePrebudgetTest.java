/*
 * Checks the rebate pre-budget bill. Save fills line totals, unit rebate and tax and marks the
 * linked target as pre-settled. Delete clears that mark, and settlementcompleted finishes the bill
 * and sets the target's calculation status. A new target, saved directly, is created for every
 * test.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** 返利预算核定单：保存计算、删除、结算完成 */
class RebatePrebudgetTest extends OccTestSupport {

    private static final String BUDGET = "occpic_rebateprebudget";
    private static final String TARGET = RebatePolicyTest.TARGET;

    private final DynamicObject target = save(newBill(TARGET));

    /**
     * The tax rate is saved as its own bill, so a line or material can reference it.
     */
    private static DynamicObject taxRate(String rate) {
        DynamicObject taxRate = newBill("bd_taxrate");
        taxRate.set("taxrate", new java.math.BigDecimal(rate));
        return save(taxRate);
    }

    /** 第1行取物料税率 13，第2行自带税率 6、税额 1 */
    private DynamicObject saved() {
        // Price precision 4 and amount precision 2 decide the scale of the unit rebate and the tax
        // below.
        DynamicObject currency = baseData("bd_currency");
        currency.set("priceprecision", 4);
        currency.set("amtprecision", 2);
        DynamicObject material = baseData("bd_material");
        material.set("taxrate", taxRate("13"));
        DynamicObject budget = newBill(BUDGET);
        budget.set("rpprecurrency", currency);
        // The first line has no tax rate of its own, so save takes rate 13 from the material. It
        // is also the only line linked to the target.
        addLine(budget, "entryentity", "material", material, "repolicytarget", target, "consignqty", "3", "saleamount", "300", "rebateamount", "100");
        // The second line has zero quantity and its own rate 6 and tax 1, which save keeps.
        addLine(budget, "entryentity", "material", material, "consignqty", "0", "saleamount", "50", "rebateamount", "20",
                "taxrateid", taxRate("6"), "taxrate", "6", "tax", "1");
        assertTrue(run("save", BUDGET, budget).isSuccess());
        return budget;
    }

    @Test
    void saveTotalsTheLinesWorksOutRebateAndTaxAndPreSettlesTheTarget() {
        DynamicObject budget = load(saved().getPkValue(), BUDGET);
        // Totals: quantity 3 + 0 = 3, sales 300 + 50 = 350, rebate 100 + 20 = 120.
        assertEquals("3/350/120", text(budget.getBigDecimal("totalproconsignqty")) + "/" + text(budget.getBigDecimal("totalsaleamount"))
                + "/" + text(budget.getBigDecimal("totalrebateamount")));
        DynamicObject first = budget.getDynamicObjectCollection("entryentity").get(0);
        // Unit rebate is 100 / 3 = 33.3333 at price precision 4. The tax of 11.5 matches 100 × 13
        // / 113 rounded to amount precision 2.
        assertEquals("33.3333 13 11.5", text(first.getBigDecimal("actualunitrebate")) + " " + text(first.getBigDecimal("taxrate")) + " " + text(first.getBigDecimal("tax")));
        DynamicObject second = budget.getDynamicObjectCollection("entryentity").get(1);
        // Zero quantity gives a unit rebate of 0, and the line's own rate and tax are left as
        // given.
        assertEquals("0 6 1", text(second.getBigDecimal("actualunitrebate")) + " " + text(second.getBigDecimal("taxrate")) + " " + text(second.getBigDecimal("tax")));
        // Only the first line references the target, and save sets its presettle flag.
        assertTrue(load(target.getPkValue(), TARGET).getBoolean("presettle"));
    }

    @Test
    void deleteReleasesTheTarget() {
        DynamicObject budget = saved();
        assertTrue(run("delete", BUDGET, budget.getPkValue()).isSuccess());
        assertNull(load(budget.getPkValue(), BUDGET));
        // Deleting the budget clears the target's presettle flag again.
        assertFalse(load(target.getPkValue(), TARGET).getBoolean("presettle"));
    }

    @Test
    void settlementcompletedFinishesTheBudgetAndItsTargets() {
        DynamicObject budget = saved();
        // The target's calculation status is A before settlement and C afterwards, and the
        // budget's isbudgetfinish flag becomes true.
        assertEquals("A", load(target.getPkValue(), TARGET).getString("calculatestatus"));
        assertTrue(run("settlementcompleted", BUDGET, budget.getPkValue()).isSuccess());
        assertTrue(load(budget.getPkValue(), BUDGET).getBoolean("isbudgetfinish"));
        assertEquals("C", load(target.getPkValue(), TARGET).getString("calculatestatus"));
    }
}
