package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in for the Kingdee BOS platform: the messages of one validator.
 */
public class ValidateResult {

    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
