/*
 * Runs a console walk-through of a balance adjustment. It first saves a rebate account with
 * balance and available balance of 100. It then builds one balance adjustment bill with two lines
 * keyed to that same account, and runs save, submit and audit on that bill in that order. After
 * each operation it reloads the account by primary key and prints balance/occupied
 * amount/available balance, so each step's effect on the stored account can be read in sequence.
 */
package kd.occ.occpic.example;

import java.math.BigDecimal;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 示例：保存一个余额 100 的返利账户，再把一张 +50、-30 两行的返利余额调整单依次保存、提交、审核，
 * 每步之后打印账户的 余额/占用金额/可用余额。
 */
public class BalanceAdjustExample {

    public static void main(String[] args) {
        // Each base-data value is a new object holding only an id. The account and both bill lines
        // reference these same five objects, so their org, channel, customer, account type and
        // currency ids agree.
        DynamicObject org = baseData("bos_org", 1L);
        DynamicObject channel = baseData("ocdbd_channel", 2L);
        DynamicObject customer = baseData("bd_customer", 3L);
        DynamicObject accountType = baseData("ocdbd_accounttype", 4L);
        DynamicObject currency = baseData("bd_currency", 5L);

        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
        account.set("org", org);
        account.set("channel", channel);
        account.set("customer", customer);
        account.set("accounttype", accountType);
        account.set("currency", currency);
        account.set("balance", new BigDecimal("100"));
        // Available balance is set by hand to equal balance; nothing here derives one from the
        // other.
        account.set("availablebalance", new BigDecimal("100"));
        // The account must be stored before the bill runs, because every pass of the loop below
        // reloads it by its primary key.
        SaveServiceHelper.save(new DynamicObject[]{account});

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("occpic_balanceadjust");
        bill.set("billno", "TZ-0001");
        bill.set("org", org);
        // Two lines, +50 and -30, with identical customer, account type, currency and channel, so
        // both lines point at the one account saved above.
        for (String amount : new String[]{"50", "-30"}) {
            DynamicObject line = bill.getDynamicObjectCollection("entryentity").addNew();
            line.set("customer", customer);
            line.set("accounttype", accountType);
            line.set("currency", currency);
            line.set("channel", channel);
            line.set("adjustamount", new BigDecimal(amount));
        }

        // The same in-memory bill object goes to all three operations in this order. A failed step
        // does not stop the loop; it only shows up in the printed line.
        for (String operation : new String[]{"save", "submit", "audit"}) {
            OperationResult result = OperationServiceHelper.executeOperate(operation, "occpic_balanceadjust", new Object[]{bill}, OperateOption.create());
            DynamicObject saved = BusinessDataServiceHelper.loadSingle(account.getPkValue(), "ocdbd_rebateaccount");
            // Each printed line is the operation key, then " failed " and the message if the
            // result was not a success, then the three amounts joined by slashes.
            System.out.println(operation + (result.isSuccess() ? "" : " failed " + result.getMessage()) + ": "
                    + text(saved.getBigDecimal("balance")) + "/" + text(saved.getBigDecimal("occupyamount"))
                    + "/" + text(saved.getBigDecimal("availablebalance")));
        }
    }

    /**
     * Builds an unsaved object of the given entity whose only content is its id, which is enough
     * to serve as a reference field value.
     */
    private static DynamicObject baseData(String entity, long id) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        return obj;
    }

    private static String text(BigDecimal value) {
        // stripTrailingZeros then toPlainString gives short, non-scientific text: 100.00 becomes
        // 1E+2 and then "100", and 70.50 becomes "70.5".
        return value.stripTrailingZeros().toPlainString();
    }
}
