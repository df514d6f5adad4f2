/*
 * Stores and reads download records in the downloadInfo table of a database reached through
 * SdCardDbHelper. getInstance must run first: it creates the single DAO and the shared helper,
 * wrapping the given Context in SdCardDatabaseContext so that wrapper decides where the database
 * file lives. Each operation asks getWritableDb for a database and does nothing when it gets null
 * or hits an exception.
 */
package com.zenvono.pay.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvono.pay.utils.LogUtil;
import com.game.alarm.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao {

	/**
	 * Shared by all callers and set only on the first getInstance call; Contexts passed in later
	 * are ignored.
	 */
	private static SdCardDbHelper dbHelper;
	private static DownloadInfoDao instance;
	private Context context;

	private DownloadInfoDao(Context context) {
		this.context = context;
	}

	public static DownloadInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadInfoDao(context);
			SdCardDatabaseContext DbContext = new SdCardDatabaseContext(context);
			dbHelper = new SdCardDbHelper(DbContext);
		}
		return instance;
	}

	/**
	 * Logs and returns null instead of throwing, so each caller checks for null before touching
	 * the database.
	 */
	private SQLiteDatabase getWritableDb() {
		try {
			return dbHelper.getWritableDatabase();
		} catch (Exception e) {
			LogUtil.e("DownloadInfoDao", e);
			return null;
		}
	}

	/**
	 * Returns an empty list, not null, when the database can't be opened or the query fails; the
	 * finally block closes the cursor in every case.
	 */
	public List<DownloadInfo> queryAll() {
		List<DownloadInfo> infoList = new ArrayList<DownloadInfo>();
		Cursor cursor = null;
		try {
			if (getWritableDb() != null) {
				String sql = "select * from downloadInfo ";
				cursor = getWritableDb().rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						DownloadInfo temp = DownloadInfo.fromCursor(cursor);
						infoList.add(temp);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infoList;
	}

	/**
	 * True only when at least one row matched; no database, no match and exceptions all give
	 * false.
	 */
	public boolean deleteByUrl(String url) {

		int result = 0;
		try {
			if (getWritableDb() != null) {
				result = getWritableDb().delete("downloadInfo", "url=?",
						new String[] { url });
			}
			if (result > 0) {
				LogUtil.e(getClass().getSimpleName(), "下载信息被删除从Disk");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result > 0;
	}

	/**
	 * Upsert keyed on url: update first, and insert only when no row matched. For a url not yet
	 * stored, update returns 0 and one new row is inserted.
	 */
	public void save(DownloadInfo item) {
		SQLiteDatabase db = getWritableDb();
		if (db == null)
			return;
		try {
			ContentValues cv = new ContentValues();
			int result = 0;
			String url = item.getUrl();
			cv.put("appId", item.getAppId());
			cv.put("packgeName", item.getPackageName());
			cv.put("state", item.getStatus());
			cv.put("isCover", item.isAutoInstall());
			cv.put("isInstall", item.isInstalled());
			cv.put("url", item.getUrl());
			cv.put("fileName", item.getFileName());
			cv.put("apkName", item.getTitle());
			cv.put("targetPath", item.getPath());
			cv.put("targetFolder", item.getTargetFolder());
			cv.put("downloadLength", item.getDownloadedBytes());
			cv.put("totalLength", item.getTotalBytes());

			result = db.update("downloadInfo", cv, "url=?", new String[] { url });
			if (result == 0) {
				db.insert("downloadInfo", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
