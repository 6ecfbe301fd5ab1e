package kd.bos.servicehelper.operation;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the Kingdee BOS platform: runs an operation as the entity's metadata registers it
 * ({@code op.<key>=<kind> <plug-ins>}): the plug-ins' events and validators in the host's order, and
 * the kind's own write (save, submit, unsubmit, audit, unaudit, delete, pushandsave, nothing).
 */
public class OperationServiceHelper {

    private static final Map<String, String> STATUS = Map.of("submit", "B", "unsubmit", "A", "unaudit", "A", "audit", "C");

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] bills, OperateOption option) {
        DynamicObjectType type = DynamicObjectType.of(entityNumber);
        OperationResult result = new OperationResult();
        String spec = type.getProperty("op." + operationKey);
        if (spec == null) {
            result.setSuccess(false);
            result.setMessage(entityNumber + " 没有操作 " + operationKey);
            return result;
        }
        String[] op = spec.trim().split("\\s+");
        Connection connection = DB.getConnection();
        boolean committed = false;
        Savepoint savepoint = null;
        try {
            savepoint = connection.setSavepoint();
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            for (int i = 1; i < op.length; i++) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(op[i]).getDeclaredConstructor().newInstance();
                plugIn.initialize(option, result);
                plugIns.add(plugIn);
            }
            List<DynamicObject> dataEntities = toBills(type, bills);
            AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onPreparePropertys(new PreparePropertysEventArgs());
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onAddValidators(validatorsArgs);
            }
            for (AbstractValidator validator : validatorsArgs.getValidators()) {
                validator.initialize(operationKey, option, dataEntities.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
                validator.validate();
                if (!validator.getValidateResult().getAllErrorInfo().isEmpty()) {
                    result.getValidateResult().getValidateErrors().add(validator.getValidateResult());
                }
                dataEntities.removeIf(validator.getErrorEntities()::contains);
            }
            DynamicObject[] datas = dataEntities.toArray(new DynamicObject[0]);
            if (datas.length == 0) {
                return result;
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, datas));
            }
            write(op[0], type, datas, option, result);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, datas));
            }
            for (DynamicObject data : datas) {
                if (!result.getSuccessPkIds().contains(data.getPkValue())) {
                    result.addSuccessPkId(data.getPkValue());
                }
            }
            committed = true;
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, datas));
            }
        } catch (KDBizException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            if (!committed) {
                rollback(connection, savepoint);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static void rollback(Connection connection, Savepoint savepoint) {
        try {
            connection.rollback(savepoint);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<DynamicObject> toBills(DynamicObjectType type, Object[] bills) {
        List<DynamicObject> dataEntities = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Object bill : bills) {
            if (bill instanceof DynamicObject) {
                dataEntities.add((DynamicObject) bill);
            } else {
                ids.add(bill);
            }
        }
        if (!ids.isEmpty()) {
            dataEntities.addAll(List.of(BusinessDataServiceHelper.load(type.getName(), "", new QFilter("id", "in", ids).toArray())));
        }
        return dataEntities;
    }

    private static void write(String kind, DynamicObjectType type, DynamicObject[] datas, OperateOption option, OperationResult result) {
        if ("delete".equals(kind)) {
            for (DynamicObject data : datas) {
                for (DynamicObjectType entryType : type.getEntries().values()) {
                    DB.execute(null, "DELETE FROM " + entryType.getTable() + " WHERE fid = ?", data.getPkValue());
                }
                DB.execute(null, "DELETE FROM " + type.getTable() + " WHERE fid = ?", data.getPkValue());
            }
        } else if ("pushandsave".equals(kind)) {
            pushAndSave(type, datas, option, result);
        } else if ("save".equals(kind) || STATUS.containsKey(kind)) {
            for (DynamicObject data : datas) {
                if (STATUS.containsKey(kind) || data.getString("billstatus") == null || data.getString("billstatus").isEmpty()) {
                    data.set("billstatus", STATUS.getOrDefault(kind, "A"));
                }
            }
            SaveServiceHelper.save(datas);
        }
    }

    /** 按转换规则（push.*）生成并保存下游单据：同名字段携带，push.entry.下游分录=源分录 */
    private static void pushAndSave(DynamicObjectType source, DynamicObject[] datas, OperateOption option, OperationResult result) {
        DynamicObjectType target = DynamicObjectType.of(source.getProperty("push.target"));
        List<DynamicObject> targets = new ArrayList<>();
        for (DynamicObject data : datas) {
            DynamicObject targetBill = new DynamicObject(target);
            copy(data, targetBill);
            for (DynamicObjectType entryType : target.getEntries().values()) {
                String sourceEntry = source.getProperty("push.entry." + entryType.getName());
                sourceEntry = sourceEntry == null ? entryType.getName() : sourceEntry;
                if (source.getEntries().containsKey(sourceEntry)) {
                    for (DynamicObject line : data.getDynamicObjectCollection(sourceEntry)) {
                        copy(line, targetBill.getDynamicObjectCollection(entryType.getName()).addNew());
                    }
                }
            }
            targetBill.set(source.getProperty("push.sourcefield"), data);
            targets.add(targetBill);
        }
        OperationResult saveResult = executeOperate("save", target.getName(), targets.toArray(), option);
        result.getValidateResult().getValidateErrors().addAll(saveResult.getValidateResult().getValidateErrors());
        if (saveResult.getMessage() != null) {
            throw new KDBizException(saveResult.getMessage());
        }
    }

    private static void copy(DynamicObject from, DynamicObject to) {
        for (String field : to.getDataEntityType().getFields().keySet()) {
            if (!"billstatus".equals(field) && from.getDataEntityType().getFields().containsKey(field)) {
                to.set(field, from.get(field));
            }
        }
    }
}
