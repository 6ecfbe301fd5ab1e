/*
 * Handles the edit operation on rebate policies. It adds the shared policy validator and loads the
 * header, uniform-rule entry, item-rule entry, item-class and customer-entry fields. Before the
 * transaction writes, it marks each policy's data status through QuickChangeHelper. After the
 * transaction, and only when the operate option marks a quick change, policies whose pushtype is B
 * or A are sent to the "pushandsave" operation, and QuickChangeHelper is then given the option to
 * finish its work. The same getOption() value links the before and after steps.
 */
package kd.occ.occpic.opplugin.rebate.policy;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.ocbase.business.helper.QuickChangeHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occpic.opplugin.rebate.validators.RebatePolicyValidator;

/**
* @description  返利政策 - 修改操作
*/

public class RebatePolicyEditOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        e.addValidator(new RebatePolicyValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // The header fields come first; entry fields follow under the prefixes entryentity,
        // itemformulaentity, itemclassentity and incomecusentity, so they load per entry row.
        List<String> cols = e.getFieldKeys();
        cols.add("name");//政策名称
        cols.add("billno");//单据编号
        cols.add("starttime");//开始日期
        cols.add("endtime");//结束日期
        cols.add("kpi");//KPI指标
        cols.add("calscopetype");//计算口径
        cols.add("targetcaltype");//目标值计算方式
        cols.add("nrebatetype");//返利方式
        cols.add("nladdertype");//阶梯方式

        //政策统一规则
        cols.add("entryentity.seq");//序号
        cols.add("entryentity.minamount");//目标值（小于）
        cols.add("entryentity.maxamount");//目标值（大于等于）
        cols.add("entryentity.minachive");//达成率（小于）
        cols.add("entryentity.maxachive");//达成率（大于等于）
        cols.add("entryentity.minqty");//数量（小于）
        cols.add("entryentity.maxqty");//数量（大于等于）
        cols.add("entryentity.rebatepercent");//返利点%
        cols.add("entryentity.rebateamount");//返利金额
        cols.add("entryentity.fixedamount");//固定金额

        //政策品项规则
        cols.add("itemformulaentity.seq");//行号
        cols.add("itemformulaentity.group");//分组
        cols.add("itemformulaentity.itemminamount");//金额（小于）
        cols.add("itemformulaentity.itemmaxamount");//金额（大于等于）
        cols.add("itemformulaentity.itemminachive");//最小达成率
        cols.add("itemformulaentity.itemmaxachive");//最大达成率
        cols.add("itemformulaentity.itemminqty");//数量（小于）
        cols.add("itemformulaentity.itemmaxqty");//数量（大于等于）
        cols.add("itemformulaentity.itemrebatepercent");//返利点%
        cols.add("itemformulaentity.itemrebateamount");//返利金额
        cols.add("itemformulaentity.itemfixedamount");//固定金额
        cols.add("itemformulaentity.itemblamount");//目标值权重
        cols.add("itemformulaentity.itemblqty");//数量权重

        //适用品项
        cols.add("itemclassentity.id");//品项分组

        //适用客户
        cols.add("incomecusentity.blamount");//目标值权重
        cols.add("incomecusentity.blqty");//数量权重
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        //快速变更
        DynamicObject[] policyArray = e.getDataEntities();
        for (DynamicObject policy : policyArray) {
            // Status is set per policy from the same operate option that
            // afterExecuteOperationTransaction checks, so both steps see the same quick-change
            // setting.
            QuickChangeHelper.setDataStatus(policy, getOption());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        //快速变更
        if(QuickChangeHelper.isQuickChange(getOption())) {
            Object[] policyIdArray = Arrays.stream(e.getDataEntities())
                    .filter(r -> {
                        String pushType = r.getString("pushtype");
                        // In the listed statuses, B is a push in progress and A a failed push,
                        // while C (waiting) and D (no push needed) are left out. For example,
                        // policies with pushtype B, C and A push only the first and the third.
                        return "B".equals(pushType) || "A".equals(pushType);//{下推状态C-待下推,B-正在下推,A-推送失败,D-无需下推}
                    })
                    .map(DataEntityBase::getPkValue)
                    .toArray();

            // The push runs only when at least one policy matched the filter.
            if (policyIdArray != null && policyIdArray.length > 0) {//推送下游
                // Runs pushandsave on occpic_rebatepolicy for the matched ids as its own
                // operation, with an option built by CommonUtils rather than this operation's
                // option.
                OperationServiceHelper.executeOperate("pushandsave", "occpic_rebatepolicy", policyIdArray, CommonUtils.getOperateOption());
            }

            // Called for every quick-change edit, whether or not any policy was pushed.
            QuickChangeHelper.afterExecuteOperationTransaction(getOption());
        }
    }

}
