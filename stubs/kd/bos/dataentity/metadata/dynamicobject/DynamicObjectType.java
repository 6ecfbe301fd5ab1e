/*
 * Loads entity metadata from metadata/<name>.properties on the class path, once per name, into a
 * shared cache. It splits that metadata into main fields and entries, and turns the field kinds
 * into H2 table statements.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the Kingdee BOS platform: the type of a DynamicObject, read from the program's entity
 * metadata {@code metadata/<entity>.properties}. Fields are {@code name=kind [ref entity | default]},
 * entries {@code name=entry <table>} with fields {@code entry.field=...}, operations
 * {@code op.<key>=<kind> [plug-in classes]}. An entity without metadata is a plain property bag.
 */
public class DynamicObjectType {

    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    private final String name;
    private final String table;
    private final boolean entry;
    private final Properties properties;
    private final Map<String, String[]> fields = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

    private DynamicObjectType(String name, String table, boolean entry, Properties properties) {
        this.name = name;
        this.table = table;
        this.entry = entry;
        this.properties = properties;
    }

    public static synchronized DynamicObjectType of(String name) {
        DynamicObjectType type = TYPES.get(name);
        if (type == null) {
            type = read(name);
            TYPES.put(name, type);
        }
        return type;
    }

    private static DynamicObjectType read(String name) {
        Properties props = new Properties();
        InputStream in = DynamicObjectType.class.getClassLoader().getResourceAsStream("metadata/" + name + ".properties");
        if (in == null) {
            return new DynamicObjectType(name, null, false, props);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DynamicObjectType type = new DynamicObjectType(name, props.getProperty("table"), false, props);
        for (String key : props.stringPropertyNames()) {
            String[] spec = props.getProperty(key).trim().split("\\s+");
            // Entries are collected in a first pass so the second pass can attach entry.field keys
            // whatever the property order; a dotted key whose prefix is not an entry is dropped.
            if (!key.contains(".") && "entry".equals(spec[0])) {
                type.entries.put(key, new DynamicObjectType(key, spec[1], true, props));
            }
        }
        for (String key : props.stringPropertyNames()) {
            String[] spec = props.getProperty(key).trim().split("\\s+");
            int dot = key.indexOf('.');
            if ("table".equals(key) || "entry".equals(spec[0]) || key.startsWith("op.") || key.startsWith("push.")) {
                continue;
            }
            if (dot < 0) {
                type.fields.put(key, spec);
            } else if (type.entries.containsKey(key.substring(0, dot))) {
                type.entries.get(key.substring(0, dot)).fields.put(key.substring(dot + 1), spec);
            }
        }
        return type;
    }

    /** 元数据目录下的全部实体 */
    public static List<DynamicObjectType> all() {
        URL url = DynamicObjectType.class.getClassLoader().getResource("metadata");
        List<DynamicObjectType> types = new ArrayList<>();
        try {
            for (File file : new File(url.toURI()).listFiles()) {
                types.add(of(file.getName().replace(".properties", "")));
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return types;
    }

    /** 建表语句：主表 fid，分录表 fentryid、fid、fseq */
    public List<String> ddl() {
        List<String> sqls = new ArrayList<>();
        if (table == null) {
            return sqls;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                + (entry ? " (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT" : " (fid BIGINT PRIMARY KEY"));
        for (Map.Entry<String, String[]> field : fields.entrySet()) {
            sql.append(", ").append(column(field.getKey())).append(' ').append(sqlType(field.getValue()[0]));
        }
        sqls.add(sql.append(')').toString());
        for (DynamicObjectType entryType : entries.values()) {
            sqls.addAll(entryType.ddl());
        }
        return sqls;
    }

    private static String sqlType(String kind) {
        switch (kind) {
            case "decimal":
                return "DECIMAL(23,10)";
            case "int":
                return "INT";
            case "bool":
                return "BOOLEAN";
            case "date":
                return "TIMESTAMP";
            case "text":
                return "VARCHAR(255)";
            default:
                // Any kind not listed above, including ref, becomes a BIGINT column.
                return "BIGINT";
        }
    }

    /** 字段对应的列：id → fid/fentryid，seq → fseq，基础资料 → f&lt;field&gt;id，其余 f&lt;field&gt; */
    public String column(String field) {
        if ("id".equals(field)) {
            return entry ? "fentryid" : "fid";
        }
        if ("seq".equals(field)) {
            return "fseq";
        }
        return isRef(field) ? "f" + field + "id" : "f" + field;
    }

    public boolean isRef(String field) {
        return fields.containsKey(field) && "ref".equals(fields.get(field)[0]);
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public boolean isEntry() {
        return entry;
    }

    public Map<String, String[]> getFields() {
        return fields;
    }

    public Map<String, DynamicObjectType> getEntries() {
        return entries;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
