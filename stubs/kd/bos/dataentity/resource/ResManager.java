package kd.bos.dataentity.resource;

/**
 * Stand-in for the Kingdee BOS platform: multi-language texts; returns the text itself.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String module, Object... args) {
        return text;
    }
}
