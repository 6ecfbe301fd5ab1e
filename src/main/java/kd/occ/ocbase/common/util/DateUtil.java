/*
 * Converts between Date and text using a new SimpleDateFormat on every call, which keeps both
 * methods usable from several threads where a shared instance would not be. A text that fails to
 * parse becomes an IllegalArgumentException whose message is that text.
 */
package kd.occ.ocbase.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /** 按格式把文本转为日期 */
    public static Date formatDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /** 日期转为 yyyy-MM-dd 文本 */
    public static String getDateFormat(Date date) {
        // For example, 5 March 2024 formats as "2024-03-05".
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
