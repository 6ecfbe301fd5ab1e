/*
 * Holds one in-memory H2 connection for the whole JVM with auto-commit off, creating every
 * metadata table on first use; execute sends its single parameter set through executeBatch and
 * always returns true.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the Kingdee BOS platform: the database, one in-process H2 database whose tables are made
 * from the entity metadata, shared by the plug-ins' SQL and the helpers' load and save.
 */
public class DB {

    private static Connection connection;

    public static synchronized Connection getConnection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:h2:mem:occ;DB_CLOSE_DELAY=-1");
                connection.setAutoCommit(false);
                for (DynamicObjectType type : DynamicObjectType.all()) {
                    for (String sql : type.ddl()) {
                        connection.createStatement().execute(sql);
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    public static boolean execute(DBRoute route, String sql, Object... params) {
        List<Object[]> paramsList = new ArrayList<>();
        paramsList.add(params);
        executeBatch(route, sql, paramsList);
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 查询，每行为 列名(小写) → 值 */
    public static List<Map<String, Object>> query(String sql, List<Object> params) {
        try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSet rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
