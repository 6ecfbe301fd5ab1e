package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the Kingdee BOS platform: a filter of conditions joined by AND ({@code =}, {@code !=}, {@code in}).
 */
public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** 转为 SQL 条件，参数放入 params */
    public String toSql(DynamicObjectType type, List<Object> params) {
        List<String> sqls = new ArrayList<>();
        for (Object[] condition : conditions) {
            String column = type.column((String) condition[0]);
            Object value = condition[2];
            if ("in".equalsIgnoreCase((String) condition[1])) {
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                params.addAll(values);
                sqls.add(values.isEmpty() ? "1=0" : column + " IN (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")");
            } else if ("!=".equals(condition[1])) {
                params.add(value);
                sqls.add("(" + column + " <> ? OR " + column + " IS NULL)");
            } else {
                // Any other operator, such as > or like, is compared as = here, unlike the
                // platform QFilter.
                params.add(value);
                sqls.add(column + " = ?");
            }
        }
        return String.join(" AND ", sqls);
    }
}
