/*
 * An immutable check outcome, built only through the two factories. returnTrue carries no message;
 * returnFalse carries a message, formatted when arguments are given.
 */
package kd.occ.ocbase.common.model;

/**
 * 校验结果
 */
public class CheckResult {

    private final boolean success;
    private final String msg;

    private CheckResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static CheckResult returnTrue() {
        return new CheckResult(true, null);
    }

    /**
     * 校验不通过
     * @param msg  提示信息，可含 %1$s 等占位符
     * @param args 占位符的值
     */
    public static CheckResult returnFalse(String msg, Object... args) {
        // With no args the text is kept as is, so a literal % sign cannot make String.format
        // throw. For example, returnFalse("%1$s missing", "org") gives "org missing".
        return new CheckResult(false, args.length == 0 ? msg : String.format(msg, args));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
