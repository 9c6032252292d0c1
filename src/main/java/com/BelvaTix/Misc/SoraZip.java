/*
 * Extracts every entry of a zip file under a target directory, streaming each file entry's data
 * straight to disk. Errors are caught and printed, so a failed extraction leaves whatever had been
 * written so far.
 */
package com.BelvaTix.Misc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SoraZip {
	// 压缩文件解压接口
	public static final void UnZip(File ZipFile, File TargetPath) {
		try {
			FileInputStream FileIS = new FileInputStream(ZipFile);
			ZipInputStream ZipIS = new ZipInputStream(FileIS);
			BufferedInputStream BinaryIS = null;

			ZipEntry ZE = null;

			while ((ZE = ZipIS.getNextEntry()) != null) {
				File ZEFile = new File(TargetPath + "/" + ZE.getName());

				// 跳过指向目标目录之外的条目
				if (!ZEFile.getCanonicalPath().startsWith(
						TargetPath.getCanonicalPath() + File.separator)) {
					continue;
				}

				if (ZE.isDirectory()) {
					// mkdir creates only the last folder level. Files in deeper folders get their
					// parents from the mkdirs call in the file branch.
					ZEFile.mkdir();
					continue;
				} else {
					BinaryIS = new BufferedInputStream(ZipIS);
					// An archive need not list a file's folder as an entry of its own
					ZEFile.getParentFile().mkdirs();
					FileOutputStream FileOS = new FileOutputStream(ZEFile);

					int Length = 0;
					byte[] Buffer = new byte[4096];

					// On a ZipInputStream, read returns -1 at the end of the current entry, so
					// this loop copies exactly one entry.
					while ((Length = BinaryIS.read(Buffer)) != -1) {
						FileOS.write(Buffer, 0, Length);
					}
					FileOS.flush();
					FileOS.close();
				}
			}
			FileIS.close();
			BinaryIS.close();
		} catch (Throwable Error) {
			Error.printStackTrace();
		}
	}
}
