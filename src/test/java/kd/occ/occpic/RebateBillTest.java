/*
 * Checks the rebate bill: save and submit validation, default line dates, one rebate detail per
 * line on audit, and one advance detail per line on rebate2advance. The constructor saves an order
 * relation between owner (sale channel) and customer (order channel) that lists saler and item.
 * The relation, owner and customer are rebuilt for every test, and most validation messages
 * measure a bill against them.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.occ.ocbase.common.validator.BatchFastValidator;
import kd.occ.ocbase.common.util.DateUtil;

/** 返利单：保存、提交的校验，审核生成返利明细，生成垫资明细 */
class RebateBillTest extends OccTestSupport {

    private static final String BILL = "occpic_rebatebill";

    /**
     * Owner and customer are both channel base data; the relation holds them as sale channel and
     * order channel.
     */
    private final DynamicObject owner = baseData("ocdbd_channel");
    private final DynamicObject customer = baseData("ocdbd_channel");
    private final DynamicObject saler = baseData("bos_user");
    private final DynamicObject item = baseData("ocdbd_iteminfo");

    /**
     * Only this saler and this item are in the relation, so any other user or item is refused.
     */
    RebateBillTest() {
        DynamicObject relation = newBill("ocdbd_orderrelation");
        relation.set("salechannel", owner);
        relation.set("orderchannel", customer);
        relation.getDynamicObjectCollection("salerentity").addNew().set("saler", saler);
        relation.getDynamicObjectCollection("itementity").addNew().set("item", item);
        save(relation);
    }

    /** 返现金单据，分录金额 100、50 */
    private DynamicObject cashBill() {
        // Rebate type "1" is the cash bill: two lines, 100 and 50, each valid from 2024-01-01 to
        // 2024-12-31.
        DynamicObject bill = newBill(BILL);
        bill.set("owner", owner);
        bill.set("customer", customer);
        bill.set("saler", saler);
        bill.set("accounttype", baseData("ocdbd_accounttype"));
        bill.set("currency", baseData("bd_currency"));
        bill.set("rebatetype", "1");
        for (String amount : new String[]{"100", "50"}) {
            DynamicObject line = bill.getDynamicObjectCollection("detail").addNew();
            line.set("amount", new BigDecimal(amount));
            line.set("fromdate", date("2024-01-01"));
            line.set("todate", date("2024-12-31"));
        }
        return bill;
    }

    /** 返商品单据，一行可销商品 */
    private DynamicObject goodsBill() {
        // Rebate type "2" is the goods bill: one line with amount 0, quantity 1, the relation's
        // item and a unit. These are the values the goods rules expect.
        DynamicObject bill = cashBill();
        bill.set("rebatetype", "2");
        bill.getDynamicObjectCollection("detail").remove(1);
        DynamicObject line = bill.getDynamicObjectCollection("detail").get(0);
        line.set("amount", BigDecimal.ZERO);
        line.set("qty", BigDecimal.ONE);
        line.set("item", item);
        line.set("unit", baseData("bd_measureunits"));
        return bill;
    }

    private static DynamicObject line(DynamicObject bill) {
        return bill.getDynamicObjectCollection("detail").get(0);
    }

    /**
     * Applies one change, saves, and expects exactly that message as the only validation error.
     */
    private void assertRefused(DynamicObject bill, Consumer<DynamicObject> change, String message) {
        change.accept(bill);
        OperationResult result = run("save", BILL, bill);
        assertEquals("|" + message, messages(result));
    }

    @Test
    void saveNeedsAnOrderRelationAndSubmitFromAListPageSkipsTheChecks() {
        DynamicObject bill = cashBill();
        // Swapping in a channel outside the relation breaks the order relation. Save and a plain
        // submit both report it.
        bill.set("customer", baseData("ocdbd_channel"));
        String message = String.format("销售渠道【%1$s】和订货渠道【%2$s】不满足订货关系", owner.get("name"), bill.getDynamicObject("customer").get("name"));
        assertEquals("|" + message, messages(run("save", BILL, bill)));
        assertEquals("|" + message, messages(run("submit", BILL, bill)));
        OperateOption listPage = OperateOption.create();
        listPage.setVariableValue(BatchFastValidator.IS_FROM_LIST_PAGE, "true");
        // With the list-page variable set, submit skips that check, succeeds, and moves the bill
        // to status B.
        assertTrue(run("submit", BILL, bill, listPage).isSuccess());
        assertEquals("B", load(bill.getPkValue(), BILL).getString("billstatus"));
    }

    @Test
    void saveRefusesEachBrokenRule() {
        assertRefused(cashBill(), b -> b.set("owner", null), "销售渠道不能为空");
        assertRefused(cashBill(), b -> b.set("customer", null), "订货渠道不能为空");
        assertRefused(cashBill(), b -> b.set("accounttype", null), "账户类型不能为空");
        // This user is not among the relation's salers.
        DynamicObject stranger = baseData("bos_user");
        assertRefused(cashBill(), b -> b.set("saler", stranger), String.format("销售渠道【%1$s】和订货渠道【%2$s】：不存在业务员【%3$s】",
                owner.get("name"), customer.get("name"), stranger.get("name")));
        assertRefused(cashBill(), b -> b.getDynamicObjectCollection("detail").clear(), "分录至少要有一条返利明细");
        // Any type other than "1" or "2" is refused and its value is echoed back.
        assertRefused(cashBill(), b -> b.set("rebatetype", "3"), "返利类型：3 数据不合法");
        assertRefused(cashBill(), b -> line(b).set("amount", BigDecimal.ZERO), "返现金：第1行分录金额不能为0");
        // A cash line must not carry an item.
        assertRefused(cashBill(), b -> line(b).set("item", item), "返现金：第1行分录，商品必须为空");
        // An end date before the start date is refused, and both dates are shown.
        assertRefused(cashBill(), b -> line(b).set("todate", date("2023-06-30")), "第1行分录：失效日期【2023-06-30】不能早于生效日期【2024-01-01】");
        assertRefused(goodsBill(), b -> line(b).set("qty", BigDecimal.ZERO), "返商品：第1行分录数量不能为0");
        assertRefused(goodsBill(), b -> line(b).set("amount", BigDecimal.TEN), "返商品：第1行分录金额必须为0");
        assertRefused(goodsBill(), b -> line(b).set("item", null), "返商品：第1行分录，商品不能为空");
        assertRefused(goodsBill(), b -> line(b).set("unit", null), "返商品：第1行分录，单位不能为空");
        // This item is missing from the relation's item lines, so it is not saleable.
        DynamicObject other = baseData("ocdbd_iteminfo");
        assertRefused(goodsBill(), b -> line(b).set("item", other), String.format("返商品：第1行分录,销售渠道【%1$s】和订货渠道【%2$s】订货关系中，商品【%3$s】不可销",
                owner.get("name"), customer.get("name"), other.get("name")));
    }

    @Test
    void saveDefaultsTheDatesOfALine() {
        DynamicObject bill = goodsBill();
        // Blank dates are filled on save with 2000-01-01 and 2099-12-31 rather than being refused.
        line(bill).set("fromdate", null);
        line(bill).set("todate", null);
        assertTrue(run("save", BILL, bill).isSuccess());
        DynamicObject saved = line(load(bill.getPkValue(), BILL));
        assertEquals("2000-01-01", DateUtil.getDateFormat(saved.getDate("fromdate")));
        assertEquals("2099-12-31", DateUtil.getDateFormat(saved.getDate("todate")));
    }

    @Test
    void auditWritesARebateDetailPerLine() {
        DynamicObject bill = cashBill();
        run("save", BILL, bill);
        assertTrue(run("audit", BILL, bill.getPkValue()).isSuccess());
        // Details are found by source bill id. The loop assumes they load in line order.
        DynamicObject[] details = loadBy("occpic_rebatedetail", "sourcebillid", bill.getPkValue());
        assertEquals(2, details.length);
        for (int i = 0; i < 2; i++) {
            DynamicObject line = bill.getDynamicObjectCollection("detail").get(i);
            assertEquals(line.getPkValue(), details[i].get("sourceentryid"));
            // compareTo ignores scale, so 100 and 100.00 count as equal.
            assertEquals(0, line.getBigDecimal("amount").compareTo(details[i].getBigDecimal("amount")));
            assertEquals(owner.getPkValue(), details[i].get("owner_id"));
            assertEquals(customer.getPkValue(), details[i].get("customer_id"));
            assertEquals("1", details[i].getString("settmenttype"));
            assertEquals("2024-12-31", DateUtil.getDateFormat(details[i].getDate("todate")));
        }
    }

    @Test
    void rebate2advanceWritesAnAdvanceDetailPerLine() {
        DynamicObject bill = cashBill();
        run("save", BILL, bill);
        // Runs on a bill that was only saved, not audited.
        assertTrue(run("rebate2advance", BILL, bill.getPkValue()).isSuccess());
        DynamicObject[] details = loadBy("occpic_advancedetail", "sourcebillid", bill.getPkValue());
        assertEquals(2, details.length);
        // The second advance detail has seq 2, amount 50 and the bill's number.
        assertEquals(2, details[1].getInt("seq"));
        assertEquals("50", text(details[1].getBigDecimal("amount")));
        assertEquals(bill.getString("billno"), details[1].getString("sourcebillno"));
    }
}
