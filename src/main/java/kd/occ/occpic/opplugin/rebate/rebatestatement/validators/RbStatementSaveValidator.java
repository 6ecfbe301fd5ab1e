/*
 * Save-time checks on rebate statements, where each failure is added as a fatal error for that
 * entity so that all problems are reported together. Pay type "B" requires a rebate account. When
 * a rebate policy with a positive primary key is set, the code checks that both dates are present,
 * that they are in order, and that every entry row has a policy target.
 */
package kd.occ.occpic.opplugin.rebate.rebatestatement.validators;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

import org.apache.commons.lang.StringUtils;

public class RbStatementSaveValidator  extends AbstractValidator {
    @Override
    public void validate() {

        for (ExtendedDataEntity data : getDataEntities()) {
            DynamicObject dataEntity = data.getDataEntity();
            String paytype = dataEntity.getString("paytype");
            if (StringUtils.equals(paytype, "B")) {
                DynamicObject account = dataEntity.getDynamicObject("account");
                if (account == null) {
                    addFatalErrorMessage(data, "支付方式＝下单抵扣，返利账户不允许为空。");
                }
            }

            // A policy key of zero or less skips the date checks and the entry checks below.
            boolean isPush = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("rebatepolicy")) > 0 ;
            if (isPush) {
                Date startDate = dataEntity.getDate("startdate");
                Date endDate = dataEntity.getDate("enddate");
                if (startDate == null) {
                    addFatalErrorMessage(data, "请填写开始日期。");
                }
                if (endDate == null) {
                    addFatalErrorMessage(data, "请填写结束日期。");
                }
                // Checked only when both dates exist; before is strict, so equal start and end
                // dates pass.
                if (startDate != null && endDate != null && endDate.before(startDate)) {
                    addFatalErrorMessage(data, "结束日期必须≥开始日期。");
                }
                DynamicObjectCollection entryList = dataEntity.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entryList) {
                    if (entry.getDynamicObject("rebatepolicytarget") == null) {
                        // Adds one message per entry row that lacks a target, labelled with that
                        // row's seq value.
                        addFatalErrorMessage(data, String.format("分录第%d行：请填写返利政策目标。", entry.getInt("seq")));
                    }
                }
            }
        }
    }
}
