package kd.bos.servicehelper.operation;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;

/**
 * Stand-in for the Kingdee BOS platform: writes bills and their lines to the database, giving ids
 * to new bills and lines.
 */
public class SaveServiceHelper {

    /**
     * New ids come from this in-memory counter, which starts again at 100000 on each run, whereas
     * the platform hands out ids from its own generator.
     */
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            write(bill, null);
            for (DynamicObjectType entryType : bill.getDataEntityType().getEntries().values()) {
                DB.execute(null, "DELETE FROM " + entryType.getTable() + " WHERE fid = ?", bill.getPkValue());
                List<DynamicObject> lines = bill.getDynamicObjectCollection(entryType.getName());
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.get(i).getInt("seq") == 0) {
                        lines.get(i).set("seq", i + 1);
                    }
                    write(lines.get(i), bill.getPkValue());
                }
            }
        }
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    private static void write(DynamicObject obj, Object billId) {
        DynamicObjectType type = obj.getDataEntityType();
        if (obj.getPkValue() == null || ((Number) obj.getPkValue()).longValue() == 0L) {
            obj.set("id", IDS.incrementAndGet());
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(type.column("id"));
        values.add(obj.getPkValue());
        if (type.isEntry()) {
            columns.add("fid");
            values.add(billId);
            columns.add("fseq");
            values.add(obj.getInt("seq"));
        }
        for (Map.Entry<String, String[]> field : type.getFields().entrySet()) {
            String name = field.getKey();
            columns.add(type.column(name));
            switch (field.getValue()[0]) {
                case "ref":
                    values.add(obj.get(name + "_id"));
                    break;
                case "decimal":
                    values.add(obj.getBigDecimal(name));
                    break;
                case "int":
                    values.add(obj.getInt(name));
                    break;
                case "long":
                    values.add(obj.getLong(name));
                    break;
                case "bool":
                    values.add(obj.getBoolean(name));
                    break;
                case "date":
                    values.add(obj.getDate(name) == null ? null : new Timestamp(obj.getDate(name).getTime()));
                    break;
                default:
                    values.add(obj.getString(name));
            }
        }
        DB.execute(null, "MERGE INTO " + type.getTable() + " (" + String.join(",", columns) + ") KEY (" + columns.get(0)
                + ") VALUES (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
    }
}
