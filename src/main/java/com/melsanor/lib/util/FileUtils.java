/*
 * Copies a stream into a file in 8 KB chunks, creating the parent folders first.
 */
package com.melsanor.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Copies the stream into the file at path, making its folders. */
	public static void write(InputStream in, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Only the output is closed here; the input stays open for the caller to close.
			out.close();
		}
	}
}
