/*
 * Reads ids, collections and amounts from DynamicObjects that may be null, returning 0, ZERO or
 * null instead of throwing on a null object.
 */
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * DynamicObject 取值工具：对象或基础资料为空时取 0
 */
public class DynamicObjectUtils {

    /** 对象的主键 */
    public static long getPkValue(DynamicObject obj) {
        if (obj == null || obj.getPkValue() == null) {
            return 0L;
        }
        // The primary key must be a Number. For example, Long 42 or Integer 42 both give 42L,
        // while any non-numeric key throws ClassCastException.
        return ((Number) obj.getPkValue()).longValue();
    }

    /** 基础资料字段的主键 */
    public static long getPkValue(DynamicObject obj, String field) {
        // Gives 0 when obj is null, when the field holds no reference, or when the reference has
        // no id.
        return obj == null ? 0L : getPkValue(obj.getDynamicObject(field));
    }

    /**
     * Gives exactly the same result as getPkValue(obj, field).
     */
    public static long getDynamicObjectLPkValue(DynamicObject obj, String field) {
        return getPkValue(obj, field);
    }

    public static DynamicObjectCollection getDynamicObjectCollection(DynamicObject obj, String field) {
        return obj == null ? null : obj.getDynamicObjectCollection(field);
    }

    public static BigDecimal getBigDecimal(DynamicObject obj, String field) {
        // Only a null obj is mapped to ZERO; otherwise the field's value is returned unchanged.
        return obj == null ? BigDecimal.ZERO : obj.getBigDecimal(field);
    }
}
