package kd.bos.dataentity.utils;

/**
 * Stand-in for the Kingdee BOS platform: string helpers.
 */
public class StringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
