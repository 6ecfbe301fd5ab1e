package kd.bos.util;

/**
 * Stand-in for the Kingdee BOS platform: string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
