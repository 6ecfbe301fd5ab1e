/*
 * Static helpers shared by the test classes. They build in-memory base data and bills, save
 * objects directly, run named operations through OperationServiceHelper, and read back results and
 * messages. One counter supplies the ids and bill numbers, so values stay distinct across every
 * test in the JVM.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DateUtil;

/** 测试公共方法：基础资料、执行操作、读取结果 */
abstract class OccTestSupport {

    /**
     * Starts above 1,000,000 and is atomic, so concurrent tests still get distinct ids.
     */
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    static DynamicObject baseData(String entity) {
        // The object is only built, not saved; tests use it as a reference value on bills and
        // accounts.
        return baseData(entity, IDS.incrementAndGet());
    }

    /**
     * Lets a test choose the id, as RebatePolicyTest does with the ladder type constants.
     */
    static DynamicObject baseData(String entity, long id) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        // The name is the entity plus the id, for example "bd_customer-1000001", so expected
        // messages can embed it through get("name").
        obj.set("name", entity + "-" + id);
        return obj;
    }

    static DynamicObject newBill(String entity) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        // The bill number draws on the same counter, so no two bills share a number.
        bill.set("billno", entity + "-" + IDS.incrementAndGet());
        return bill;
    }

    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    static OperationResult run(String operation, String entity, Object bill) {
        return run(operation, entity, bill, OperateOption.create());
    }

    static OperationResult run(String operation, String entity, Object bill, OperateOption option) {
        // The bill argument may be an in-memory object or a primary key; the tests pass both,
        // wrapped as a one-element array.
        return OperationServiceHelper.executeOperate(operation, entity, new Object[]{bill}, option);
    }

    /** 操作的全部提示：异常信息和校验信息 */
    static String messages(OperationResult result) {
        // A null message becomes empty, and each validation error is appended after a '|'. A
        // result with one error and no message therefore reads "|text", which is why the tests
        // expect a leading bar.
        StringBuilder text = new StringBuilder(result.getMessage() == null ? "" : result.getMessage());
        for (ValidateResult validateResult : result.getValidateResult().getValidateErrors()) {
            for (OperateErrorInfo info : validateResult.getAllErrorInfo()) {
                text.append('|').append(info.getMessage());
            }
        }
        return text.toString();
    }

    static DynamicObject load(Object id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    static DynamicObject[] loadBy(String entity, String field, Object value) {
        return BusinessDataServiceHelper.load(entity, "", new QFilter(field, "=", value).toArray());
    }

    /**
     * Saves balance and available as the same value and leaves the occupation unset.
     */
    static DynamicObject account(DynamicObject org, DynamicObject channel, DynamicObject customer, DynamicObject type, DynamicObject currency, String balance) {
        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("ocdbd_rebateaccount");
        account.set("org", org);
        account.set("channel", channel);
        account.set("customer", customer);
        account.set("accounttype", type);
        account.set("currency", currency);
        account.set("balance", new BigDecimal(balance));
        account.set("availablebalance", new BigDecimal(balance));
        return save(account);
    }

    /** 账户的 余额/占用/可用 */
    static void assertAccount(String expected, Object accountId) {
        DynamicObject account = load(accountId, "ocdbd_rebateaccount");
        // Formats the account as "balance/occupation/available", for example "100/30/70".
        assertEquals(expected, text(account.getBigDecimal("balance")) + "/" + text(account.getBigDecimal("occupyamount"))
                + "/" + text(account.getBigDecimal("availablebalance")));
    }

    static String text(BigDecimal value) {
        // stripTrailingZeros turns 100.00 into 100, and toPlainString keeps 100 from being written
        // as 1E+2.
        return value.stripTrailingZeros().toPlainString();
    }

    static java.util.Date date(String text) {
        return DateUtil.formatDate(text, "yyyy-MM-dd");
    }

    /** 新增一行分录，数值以文本给出 */
    static DynamicObject addLine(DynamicObject bill, String entry, Object... keyValues) {
        DynamicObject line = bill.getDynamicObjectCollection(entry).addNew();
        // Arguments must come in field/value pairs. Strings become BigDecimal, so numbers are
        // passed as text, and any other value, such as a base data object, is set unchanged.
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            line.set((String) keyValues[i], value instanceof String ? new BigDecimal((String) value) : value);
        }
        return line;
    }
}
