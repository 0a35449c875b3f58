// Stand-in for the platform's download helper: files zipped into one archive sent as the response.
package com.zk.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseFileUtil {

	/** Zips files (flat, by name) into zipPath and sends the archive as an attachment named after it. */
	public static void downLoadFiles(String zipPath, File[] files, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		File zipFile = new File(zipPath);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", "attachment;filename=" + zipFile.getName());
		response.setContentLength((int) zipFile.length());
		try (OutputStream out = response.getOutputStream()) {
			Files.copy(zipFile.toPath(), out);
		}
	}
}
