/*
 * Joins field names with commas, for example {"id","billno"} gives "id,billno".
 */
package kd.occ.ocbase.common.util;

/**
 * F7 及查询字段工具
 */
public class F7Utils {

    /** 查询字段，以逗号连接 */
    public static String getSelectCols(String[] cols) {
        return String.join(",", cols);
    }
}
