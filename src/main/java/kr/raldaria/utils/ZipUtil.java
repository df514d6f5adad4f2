/*
 * Extracts each entry of a zip file into a target directory, creating that directory and any
 * needed subdirectories. Any entry whose resolved path leaves the directory is rejected with an
 * IOException.
 */
package kr.raldaria.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip（OBB 资源包）到目录，保留目录结构
 */
public class ZipUtil {

	public static void unzip(String zipPath, String targetDir) throws IOException {
		File target = new File(targetDir);
		target.mkdirs();
		// The trailing separator makes the prefix test exact: with target /a/b, an entry resolving
		// to /a/bc/x does not start with /a/b/ and is refused.
		String targetPath = target.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				// 不允许解压到目标目录之外（../）
				if (!file.getCanonicalPath().startsWith(targetPath)) {
					throw new IOException("zip entry outside target: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// File entries can come without entries for their directories, so parents are
				// created here.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// archive.
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
