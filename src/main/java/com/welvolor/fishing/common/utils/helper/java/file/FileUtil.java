/*
 * Creates folders.
 */
package com.welvolor.fishing.common.utils.helper.java.file;

import java.io.File;

public class FileUtil {
    /**
     * Makes the folder and its parents. The second argument is not used; callers pass 0.
     */
    public static boolean createFolder(String path, int mode) {
        File folder = new File(path);
        // True when the folder already exists or was just made; false when mkdirs fails, for
        // example when a file already has that path.
        return folder.isDirectory() || folder.mkdirs();
    }
}
