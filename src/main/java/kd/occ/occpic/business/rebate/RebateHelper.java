/*
 * Checks that a rebate account exists for one combination of org, channel, customer, account type
 * and currency. The match conditions are built by getAccountFilter, which other callers can also
 * use.
 */
package kd.occ.occpic.business.rebate;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 返利账户帮助类
 */
public class RebateHelper {

    /**
     * 校验调账单分录的返利账户是否存在，不存在时抛出异常
     *
     * @param pk            调账单id
     * @param orgId         组织id
     * @param customerId    客户id
     * @param accountTypeId 账户类型id
     * @param currencyId    币别id
     * @param channelId     渠道id
     */
    public static void checkAdjustAccountExist(long pk, long orgId, long customerId, long accountTypeId, long currencyId, long channelId) {
        // The argument order differs between the two methods: channelId comes second in
        // getAccountFilter but last among this method's own parameters.
        QFilter filter = getAccountFilter(orgId, channelId, customerId, accountTypeId, currencyId);
        if (!QueryServiceHelper.exists("ocdbd_rebateaccount", filter.toArray())) {
            // The message shows ids, not names. For example, customer 3 with account type 4 reads
            // 客户【3】账户类型【4】的返利账户不存在。
            throw new KDBizException(String.format("客户【%1$s】账户类型【%2$s】的返利账户不存在。", customerId, accountTypeId));
        }
    }

    /**
     * 按组织、渠道、客户、账户类型、币别过滤返利账户
     */
    public static QFilter getAccountFilter(long orgId, long channelId, long customerId, long accountTypeId, long currencyId) {
        // All five conditions are combined with and, so an account matches only when every one of
        // the five ids is equal.
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and("channel", "=", channelId);
        filter.and("customer", "=", customerId);
        filter.and("accounttype", "=", accountTypeId);
        filter.and("currency", "=", currencyId);
        return filter;
    }
}
