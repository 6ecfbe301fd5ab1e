/*
 * Runs after the audit of rebate statement bills has finished and at once starts the "pay"
 * operation on the same bills, so audited statements with the right pay type are paid in the same
 * request. Any failure from pay is copied into this audit's own operation result, so the user sees
 * why payment did not happen. The unaudit key does nothing here. handleEndAudit builds a batch SQL
 * update that moves a quantity on the source budget entries, but nothing in this class calls it.
 */
package kd.occ.occpic.opplugin.rebate.rebatestatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 促单返利-返利结算单 审核服务插件
 */
public class RbStatementAudit extends AbstractOperationServicePlugIn {


    /**
     * Only field keys listed here are loaded onto the bills, so every header and entry field that
     * the follow-up pay step reads has to appear in this list.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("paytype");
        e.getFieldKeys().add("rebatetype");
        e.getFieldKeys().add("salechannel");
        e.getFieldKeys().add("customer");
        e.getFieldKeys().add("isbatchsettle");
        e.getFieldKeys().add("country");
        e.getFieldKeys().add("areadept");
        e.getFieldKeys().add("office");
        e.getFieldKeys().add("channel");
        e.getFieldKeys().add("rebatepolicy");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("stmcurrency");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("statementdate");
        e.getFieldKeys().add("account");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("sourceorderid");
        e.getFieldKeys().add("sourceorderentryid");
        e.getFieldKeys().add("price");
        e.getFieldKeys().add("saleamount");
        e.getFieldKeys().add("perunitrebateamount");
        e.getFieldKeys().add("rebateamount");
        e.getFieldKeys().add("chncustomer");

        // These are entry-level fields: the occupied and available balances, the benefit customer
        // and the entry channel customer.
        e.getFieldKeys().add("occupyamount");
        e.getFieldKeys().add("availablebalance");
        e.getFieldKeys().add("benefitcustomer");
        e.getFieldKeys().add("echncustomer");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String key = e.getOperationKey();
        // Nothing is done if the operation produced no bills.
        DynamicObject[] datas = e.getDataEntities();
        if (datas == null || datas.length == 0)
            return;

        switch (key) {
            case "audit":
                //自动付款
                OperationResult result =  OperationServiceHelper.executeOperate("pay", datas[0].getDataEntityType().getName(), datas, OperateOption.create());

                // This step runs after the audit transaction, so a pay failure does not undo the
                // audit; it only adds errors to the audit's result.
                if(!result.isSuccess())
                {
                    // Each error from every validator of the pay run is added to this audit's
                    // result one by one, so their original wording is kept.
                    List<ValidateResult> validResultList = result.getValidateResult().getValidateErrors();
                    for (ValidateResult validation :validResultList) {
                        Iterator<OperateErrorInfo> iter = validation.getAllErrorInfo().iterator();
                        while (iter.hasNext()){
                            OperateErrorInfo info = iter.next();
                            this.getOperationResult().addErrorInfo(info);
                        }
                    }
                    // When pay failed but reported no validation errors, its general message is
                    // wrapped as a single error, so the failure is never silent.
                    if (validResultList.isEmpty()) {
                        this.getOperationResult().addErrorInfo(new OperateErrorInfo(result.getMessage()));
                    }
                }

                break;
            // Unaudit needs no follow-up here.
            case "unaudit":
                break;
        }
    }


    /** 审核后处理 （回写源单）*/
    protected void handleEndAudit(DynamicObject[] datas, String operator) {
        // An empty array makes no database call.
        if (datas.length > 0) {
            List<Object[]> paramsList = new ArrayList<>(datas.length);
            // The operator is placed between the column and the parameter: with "+" the entry's
            // statementqty is added to fhasbudgetqty on the matching budget entry, and with "-" it
            // is subtracted.
            String updatesql = "update t_occpic_rebatepbdgentry set fhasbudgetqty = fhasbudgetqty " + operator + " ? where fentryid = ?";
            for (DynamicObject data : datas) {
                DynamicObjectCollection dyObjectCollection = data.getDynamicObjectCollection("entryentity");
                if (dyObjectCollection != null && dyObjectCollection.size() > 0) {
                    for (DynamicObject entry : dyObjectCollection) {
                        Object sourceorderentryid = entry.get("sourceorderentryid");
                        // Entries with no source entry id, or an empty one, are skipped, because
                        // they have no budget entry to update.
                        if (sourceorderentryid != null && !sourceorderentryid.toString().isEmpty()) {
                            List<Object> dataValueList = new ArrayList<>(2);
                            // The parameter order must match the placeholders: first the quantity,
                            // then the entry id for the where clause.
                            dataValueList.add(entry.get("statementqty"));
                            dataValueList.add(sourceorderentryid);
                            paramsList.add(dataValueList.toArray());
                        }
                    }
                }
            }
            // The batch is sent only if at least one entry had a source entry id.
            if (paramsList.size() > 0)
                DB.executeBatch(new DBRoute("drp"), updatesql, paramsList);
        }

    }
}
