/*
 * isSuccess also needs an empty list of validation errors, and addErrorInfo wraps each message in
 * its own ValidateResult.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

/**
 * Stand-in for the Kingdee BOS platform: the result of an operation: its messages, whether it
 * succeeded, and the ids of the bills it went through.
 */
public class OperationResult {

    private boolean success = true;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success && validateResult.getValidateErrors().isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public void addSuccessPkId(Object pkId) {
        successPkIds.add(pkId);
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        ValidateResult result = new ValidateResult();
        result.getAllErrorInfo().add(info);
        validateResult.getValidateErrors().add(result);
    }
}
