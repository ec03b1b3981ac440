/*
 * Deletes the file named Filename plus ".TXT" from the app's cache directory, ignoring whether
 * deletion succeeds.
 */
package com.welvolor.fishing.common.utils.helper.java.file;

import android.content.Context;

import java.io.File;

public class FileCacheDir {
	

	public static void deleteFiles(Context context ,String Filename){
		String path = context.getCacheDir().getPath();
        File cachefile = new File(path,Filename+".TXT");
        cachefile.delete();
	}
}
