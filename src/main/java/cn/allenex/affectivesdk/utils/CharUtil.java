/*
 * Converts a signed byte into its unsigned int value, 0 to 255.
 */
package cn.allenex.affectivesdk.utils;

public class CharUtil {
    public static int converUnchart(byte data) {
        // The mask removes sign extension, so byte -1 (0xFF) becomes 255.
        return (0xFF & data);
    }
}
