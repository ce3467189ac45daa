package com.norratro.utils;

import java.io.File;

/**
 * Deletes a file, or a directory with everything in it.
 */
public class FileUtils {

	public static boolean deleteDirectory(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		// Runs after the children, because a directory that is not empty cannot be deleted. Their
		// results are ignored.
		return file.delete();
	}
}
