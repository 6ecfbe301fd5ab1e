package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the Kingdee BOS platform: queries over the stored bills.
 */
public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, "id", filters).length > 0;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        // This stub ignores selectFields; the platform returns only those fields.
        DynamicObject[] objs = BusinessDataServiceHelper.load(entityName, selectFields, filters);
        return objs.length == 0 ? null : objs[0];
    }
}
