/*
 * Wraps a Context so that database files are resolved through the getDatabasePath below, which
 * seeds an app-private database from a copy kept on external storage. When external storage is
 * mounted, the first lookup of a name with no private file copies the external file there, or
 * creates an empty file when there is nothing to copy. Without mounted storage it falls back to
 * the default path. Both openOrCreateDatabase overloads open whatever file that lookup returns.
 */
package com.zenvono.pay.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvono.pay.utils.AppDirs;
import com.zenvono.pay.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SdCardDatabaseContext extends ContextWrapper {

	public SdCardDatabaseContext(Context base) {
		super(base);
	}

	/**
	 * 获得数据库路径，如果不存在，则创建对象
	 * 
	 * @param name
	 * @return
	 */
	@Override
	public File getDatabasePath(String name) {

		String SdCardPath = null;
		boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()); // 判断sd卡是否存在
		// When AppDirs.rootDir is missing, a root under external storage with download and cache
		// subfolders is handed to AppDirs.initDirs before rootDir is read below.
		if (sdCardExist) {
			if (!AppDirs.rootDir.exists()) {
				File dir = new File(Environment.getExternalStorageDirectory(),
						"anfengdatabase");
				File download_dir = new File(dir, "download");
				File cache_dir = new File(dir, "cache");
				AppDirs.initDirs(dir, download_dir, cache_dir);
			}
		} else {
			LogUtil.e("SD卡管理：", "SD卡不存在，请加载SD卡");
			LogUtil.e("DatabaseContext", "SD卡不存在，请加载SD卡");
			return super.getDatabasePath(name);
		}
		SdCardPath = AppDirs.rootDir.getPath();

		name = SdCardPath + "/" + name;
		boolean result = true;
		String oldDbPath = SdCardPath + "/" + "zenvono";
		// SD卡上已有的库（没有时用更早的 zenvono 库）首次打开时复制到应用私有目录，其他应用不可读写
		File oldDbFile = new File(name).exists() ? new File(name) : new File(oldDbPath);
		// Only the last path segment is kept, so the private file has the same name as the
		// external one; for example, a name of a.db resolves to a.db in the default database
		// folder.
		File file = super.getDatabasePath(new File(name).getName());

		// Seeding happens only once: if the private file already exists it is returned as is, even
		// when the external copy has changed.
		if (!file.exists()) {

			if (!oldDbFile.exists()) {
				// 不存在，创建数据库
				try {
					result = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			} else {
				result = this.copyFile(oldDbFile, file);
			}

		}

		// A failed create or copy yields null instead of a File.
		if (result) {
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 文件的拷贝
	 * 
	 * @param fromFile
	 * @param toFile
	 * @return
	 */
	private boolean copyFile(File fromFile, File toFile) {

		// Copies in 4 KB chunks; try-with-resources closes both streams, and any exception makes
		// the result false.
		try (InputStream fosfrom = new FileInputStream(fromFile);
				FileOutputStream fosto = new FileOutputStream(toFile)) {
			byte bt[] = new byte[1024 * 4];
			int c;
			while ((c = fosfrom.read(bt)) != -1) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosto.flush();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 重载这个方法，是用来打开 getDatabasePath 给出的数据库的（应用私有目录）。
	 * 
	 * @param name
	 * @param mode
	 * @param factory
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {

		// The mode and factory arguments are ignored, and the database is opened with no cursor
		// factory.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

	}

	/**
	 * 打开 getDatabasePath 给出的数据库（应用私有目录）。
	 * 
	 * @param name
	 * @param mode
	 * @param factory
	 * @param errorHandler
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {

		// The error handler is ignored as well.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

	}
}
