/*
 * Per-instance test data: fresh base data plus one saved rebate account with balance 100. JUnit's
 * default per-method lifecycle rebuilds these for every test.
 */
package kd.occ.occpic;

import kd.bos.dataentity.entity.DynamicObject;

/** 测试公共数据：一个余额 100 的返利账户及其组织、渠道、客户、账户类型、币别 */
abstract class AccountTestSupport extends OccTestSupport {

    final DynamicObject org = baseData("bos_org");
    final DynamicObject channel = baseData("ocdbd_channel");
    final DynamicObject customer = baseData("bd_customer");
    final DynamicObject type = baseData("ocdbd_accounttype");
    final DynamicObject currency = baseData("bd_currency");
    /**
     * Only the key is kept; tests read the account again through assertAccount.
     */
    final Object accountId = account(org, channel, customer, type, currency, "100").getPkValue();
}
