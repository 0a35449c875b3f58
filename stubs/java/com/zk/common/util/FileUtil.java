// Stand-in for the platform's file helper: only the member the pers module's business layer calls.
package com.zk.common.util;

import java.io.File;

public class FileUtil {

	/** Deletes the folder path with everything in it; true when it is gone. */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
