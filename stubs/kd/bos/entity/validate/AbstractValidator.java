/*
 * Records each message without its level and marks the bill by identity in errorEntities, so Error
 * and FatalError are handled alike.
 */
package kd.bos.entity.validate;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in for the Kingdee BOS platform: a validator of an operation; a bill given an error or fatal
 * error leaves the operation.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();
    private final Set<DynamicObject> errorEntities = Collections.newSetFromMap(new IdentityHashMap<>());

    public abstract void validate();

    /** 平台调用校验器前设置操作上下文 */
    public void initialize(String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public Set<DynamicObject> getErrorEntities() {
        return errorEntities;
    }

    public void addMessage(ExtendedDataEntity data, String message, ErrorLevel level) {
        validateResult.getAllErrorInfo().add(new OperateErrorInfo(message));
        errorEntities.add(data.getDataEntity());
    }

    public void addErrorMessage(ExtendedDataEntity data, String message) {
        addMessage(data, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity data, String message) {
        addMessage(data, message, ErrorLevel.FatalError);
    }
}
