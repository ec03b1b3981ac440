/*
 * Path string helper.
 */
package com.welvolor.fishing.common.utils.helper.java.util;

public class StringUtil {
    /**
     * The part of a file path before its last "/", or "" when it has none.
     */
    public static String getFileFolderPath(String path) {
        int end = path.lastIndexOf('/');
        // For "/a/b/c.jpg" this gives "/a/b"; for "/c.jpg" it gives "".
        return end < 0 ? "" : path.substring(0, end);
    }
}
