/*
 * Reads enablebalmodel from occ-params.properties on the classpath, loading the file again on
 * every call.
 */
package kd.occ.ocbase.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * OCC 系统参数，取自 occ-params.properties
 */
public class SysParamsUtil {

    /** 是否启用余额模式 */
    public static boolean isEnableBalModel() {
        Properties params = new Properties();
        try (InputStream in = SysParamsUtil.class.getClassLoader().getResourceAsStream("occ-params.properties")) {
            params.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A missing key or any text other than "true", in any letter case, gives false.
        return Boolean.parseBoolean(params.getProperty("enablebalmodel"));
    }
}
