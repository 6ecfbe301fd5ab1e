/*
 * Keeps values in a hash map by field name and fills non-reference defaults from the metadata when
 * built. Entry collections are created on first read. <field>_id is answered with the referenced
 * object's id, or 0 when unset.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the Kingdee BOS platform: a property bag of one entity. {@code <field>_id} reads the id of
 * reference {@code <field>}; an unset number or flag reads 0 / false.
 */
public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (Map.Entry<String, String[]> field : type.getFields().entrySet()) {
            if (field.getValue().length > 1 && !type.isRef(field.getKey())) {
                values.put(field.getKey(), field.getValue()[1]);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        DynamicObjectType entryType = type.getEntries().get(name);
        if (entryType != null) {
            return values.computeIfAbsent(name, k -> new DynamicObjectCollection(entryType));
        }
        if (!values.containsKey(name) && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            Object pk = ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            return pk == null ? Long.valueOf(0L) : pk;
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
