/*
 * Unpacks a zip file into a folder entry by entry, streaming each file through an 8 KB buffer.
 */
package cn.obsaren.fosun.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/** Unpacks every entry of the zip at zipPath under folderPath, keeping its folders. */
	public static void upZipFile(String zipPath, String folderPath) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File target = new File(folderPath, entry.getName());
				String base = new File(folderPath).getCanonicalPath();
				String dest = target.getCanonicalPath();
				// Each name is resolved to a canonical path first; a name such as "../x" that
				// lands outside the folder raises IOException before anything is written for it,
				// ending the unpack with earlier entries kept.
				if (!dest.equals(base) && !dest.startsWith(base + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parents are made here because a zip may list a file without listing its folders.
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					for (int n; (n = zip.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			}
		}
	}
}
