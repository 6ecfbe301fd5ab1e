/*
 * Validates manual adjustment bills on save and submit. For each bill it reads the organisation,
 * the bill's own id and the account entry lines. A bill with no lines is rejected; otherwise every
 * line's customer, account type, currency and channel ids are passed, together with the bill id
 * and org id, to RebateHelper.checkAdjustAccountExist. Any other operation key skips the check
 * entirely, so attaching the validator to other operations has no effect.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill.validators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occpic.business.rebate.RebateHelper;

/**
 * @Desc 手工调账单-保存提交-验证
 */
public class AdjustAmountSaveValidator extends AbstractValidator {
    public static final String pkValue = "id";

    @Override
    public void validate() {
        String key = this.getOperateKey();
        // The comparison ignores case, so "Save" and "SUBMIT" also trigger the check.
        if ("save".equalsIgnoreCase(key) || "submit".equalsIgnoreCase(key)) {
            for (ExtendedDataEntity data : dataEntities) {
                DynamicObject dataEntity = data.getDataEntity();
                DynamicObjectCollection adjustAccountList = dataEntity.getDynamicObjectCollection("entryentity");
                long orgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("org"));
                long pkValue = DynamicObjectUtils.getPkValue(dataEntity);
                // 调账单至少填写一行激励账户，校验激励账户信息
                checkAdjustAccountInfo(data, pkValue, orgId, adjustAccountList);
            }
        }
    }

    /**
     * 调账单至少填写一行激励账户，校验激励账户信息
     *
     * @param data              调账单信息
     * @param pkValue           调账单id
     * @param orgId             组织id
     * @param adjustAccountList 调账单-激励账户
     */
    private void checkAdjustAccountInfo(ExtendedDataEntity data, long pkValue, long orgId,
                                        DynamicObjectCollection adjustAccountList) {
        // An empty or absent entry collection adds an error and returns, so no per-line lookups
        // run for that bill.
        if (CollectionUtils.isEmpty(adjustAccountList)) {
            this.addErrorMessage(data,
                    ResManager.loadKDString("必须填写一行激励账户信息。", "AdjustAmountSaveValidator_0", "occ-occpic-opplugin", new Object[0]));
            return;
        }
        // Each line is checked on its own, so a bill with n lines makes n helper calls.
        for (DynamicObject adjustAccount : adjustAccountList) {
            long customerId = DynamicObjectUtils.getPkValue(adjustAccount.getDynamicObject("customer"));
            long accountTypeId = DynamicObjectUtils
                    .getPkValue(adjustAccount.getDynamicObject("accounttype"));
            long currencyId = DynamicObjectUtils
                    .getPkValue(adjustAccount.getDynamicObject("currency"));
            long channelId = DynamicObjectUtils
                    .getPkValue(adjustAccount.getDynamicObject("channel"));
            RebateHelper.checkAdjustAccountExist(pkValue, orgId, customerId, accountTypeId, currencyId, channelId);
        }
    }


}
