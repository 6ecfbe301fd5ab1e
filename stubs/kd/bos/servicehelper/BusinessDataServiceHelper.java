package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the Kingdee BOS platform: loads bills from the database with their lines; a reference
 * to an entity with metadata is loaded too, one to other base data is an object with its id.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(DynamicObjectType.of(entityName));
    }

    /**
     * selectProperties is ignored in this stub, which loads every field, all entry lines and the
     * referenced objects; the platform's load fills only the listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(DynamicObjectType.of(entityName), filters, new HashMap<>()).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] objs = load(entityName, "", new QFilter("id", "=", pk).toArray());
        return objs.length == 0 ? null : objs[0];
    }

    private static List<DynamicObject> load(DynamicObjectType type, QFilter[] filters, Map<String, DynamicObject> refs) {
        List<Object> params = new ArrayList<>();
        List<String> wheres = new ArrayList<>();
        for (QFilter filter : filters) {
            wheres.add(filter.toSql(type, params));
        }
        String sql = "SELECT * FROM " + type.getTable() + (wheres.isEmpty() ? "" : " WHERE " + String.join(" AND ", wheres)) + " ORDER BY fid";
        List<DynamicObject> bills = new ArrayList<>();
        for (Map<String, Object> row : DB.query(sql, params)) {
            DynamicObject bill = toObject(type, row, refs);
            for (DynamicObjectType entryType : type.getEntries().values()) {
                DynamicObjectCollection lines = bill.getDynamicObjectCollection(entryType.getName());
                String entrySql = "SELECT * FROM " + entryType.getTable() + " WHERE fid = ? ORDER BY fseq";
                for (Map<String, Object> line : DB.query(entrySql, Collections.singletonList(bill.getPkValue()))) {
                    lines.add(toObject(entryType, line, refs));
                }
            }
            bills.add(bill);
        }
        return bills;
    }

    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row, Map<String, DynamicObject> refs) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", row.get(type.column("id")));
        if (type.isEntry()) {
            obj.set("seq", row.get("fseq"));
        }
        for (Map.Entry<String, String[]> field : type.getFields().entrySet()) {
            Object value = row.get(type.column(field.getKey()));
            obj.set(field.getKey(), type.isRef(field.getKey()) ? loadRef(field.getValue()[1], value, refs) : value);
        }
        return obj;
    }

    private static DynamicObject loadRef(String entityName, Object id, Map<String, DynamicObject> refs) {
        if (id == null || ((Number) id).longValue() == 0L) {
            return null;
        }
        String key = entityName + "#" + id;
        if (!refs.containsKey(key)) {
            DynamicObjectType type = DynamicObjectType.of(entityName);
            DynamicObject ref = new DynamicObject(type);
            ref.set("id", id);
            if (type.getTable() != null) {
                List<DynamicObject> found = load(type, new QFilter("id", "=", id).toArray(), refs);
                ref = found.isEmpty() ? null : found.get(0);
            }
            refs.put(key, ref);
        }
        return refs.get(key);
    }
}
