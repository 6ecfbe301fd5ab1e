package kd.bos.orm.query;

/**
 * Stand-in for the Kingdee BOS platform: the compare operators of a QFilter.
 */
public class QCP {

    /**
     * Only equals exists here; the platform QCP also defines not_equals, in and other operators.
     */
    public static final String equals = "=";
}
