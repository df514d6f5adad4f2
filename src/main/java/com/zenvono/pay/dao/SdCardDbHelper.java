/*
 * Opens the app database named by DatabaseConfig at version 1 and keeps its schema current.
 * onCreate and onUpgrade only create the user table, using IF NOT EXISTS so that repeating the
 * step is harmless. The real migration work runs in onOpen on every open: it adds any missing user
 * columns and creates the downloadInfo table used by DownloadInfoDao. Table and column checks read
 * sqlite_master through hasTable and hasColumn.
 */
package com.zenvono.pay.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvono.commonapi.app.config.DatabaseConfig;
import com.zenvono.pay.utils.LogUtil;

public class SdCardDbHelper extends SQLiteOpenHelper{

	/**
	 * 数据库名称
	 */
	public static String dbName = DatabaseConfig.DB_NAME;
	/**
	 * Raising this triggers onUpgrade, which only reruns the user table creation; new columns are
	 * added by onOpen instead.
	 */
	public static int dbVersion = 1;

	/**
	 * 数据库文件的位置由传入的Context决定
	 * 
	 * @param context
	 */
	public SdCardDbHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	/*
	 * 第一次创建时会自动调用此方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserTable(db);
		
	}

	/**
	 * Left empty so that opening a file with a higher stored version does not throw, as the
	 * default SQLiteOpenHelper implementation would; the schema is left untouched.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// 当数据库版本低于指定版本就会调用
		createUserTable(db);
	}

	/**
	 * SQL errors are logged and swallowed. A failed creation therefore lets the open continue, and
	 * onOpen then skips the user columns because hasTable finds no table.
	 */
	private void createUserTable(SQLiteDatabase db) {
		
		Log.e("SdCardDBHelper", "开始创建数据库表");
		try {
			LogUtil.e("SdCardDBHelper", "---oncreate---");

			db.execSQL("create table IF NOT EXISTS  user" + ""
					+ "(_id integer PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
					+ "logintime  TEXT NOT NULL,  status TEXT NOT NULL,sid TEXT ,uid TEXT NOT NULL )");
			LogUtil.e("SdCardDBHelper", "创建离线所需数据库表成功");
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e("SdCardDBHelper", "创建离线所需数据库表失败");
		}

	}

	/**
	 * Matches by text, not by schema: it looks for the column name anywhere in the stored CREATE
	 * statement of any sqlite_master entry with this name. For example, the column email is
	 * searched with the pattern %email%. Errors give false.
	 */
	private boolean hasColumn(SQLiteDatabase db, String table, String column) {

		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { table, "%" + column + "%" });
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return result;
	}

	/*
	 * 判断表是否存
	 */
	private boolean hasTable(SQLiteDatabase db, String table) {

		// A null table, a null database or a closed database all count as no table.
		if (table == null || null == db || !db.isOpen()) {
			return false;
		}

		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from sqlite_master where type='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { table });
			if (null != cursor && cursor.moveToNext() && cursor.getInt(0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return result;
	}

	/**
	 * Runs after onCreate or onUpgrade on every open, so existing databases of any age receive
	 * these columns without a version change.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
		// 判断表是否存
		if (hasTable(db, "user")) {
			// Columns added with a default of '' fill existing rows with an empty string; token,
			// online and mobile have no default, so existing rows get NULL.
			if (!hasColumn(db, "user", "token")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN token TEXT;");
			}
			if (!hasColumn(db, "user", "online")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN online  TINYINT(1);");
			}
			if (!hasColumn(db, "user", "mobile")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN mobile TEXT;");
			}
			if (!hasColumn(db, "user", "foreign_token")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN foreign_token TEXT default '';");
			}
			if (!hasColumn(db, "user", "email")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN email TEXT default '';");
			}
			if (!hasColumn(db, "user", "firstpay")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN firstpay TEXT default '';");
			}

			if (!hasColumn(db, "user", "isnewfor5")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN isnewfor5 TEXT default '';");
			}

			if (!hasColumn(db, "user", "isnewfor15")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN isnewfor15 TEXT default '';");
			}

			if (!hasColumn(db, "user", "isnewforone")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN isnewforone TEXT default '';");
			}
			if (!hasColumn(db, "user", "isnewfor10")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN isnewfor10 TEXT default '';");
			}
			if (!hasColumn(db, "user", "isnewfor30")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN isnewfor30 TEXT default '';");
			}
			if (!hasColumn(db, "user", "isguest")) {
				db.execSQL("ALTER TABLE `user` ADD COLUMN isguest TEXT default '';");
			}
		}
		// downloadInfo is created only here, never in onCreate. url is not declared unique, so
		// DownloadInfoDao.save matches rows by url through update-before-insert.
		if(!hasTable(db, "downloadInfo")){
			db.execSQL("create table IF NOT EXISTS downloadInfo " + "(_id integer "
					+ "PRIMARY KEY AUTOINCREMENT," + "state TINYINT(1), "
					+ "isInstall  TINYINT(1)," + "isCover TINYINT(1) ," + "appId VARCHAR(20) "
					+ "NOT NULL," + "apkName VARCHAR(20) " + "NOT NULL,fileName VARCHAR(20) ,targetFolder " + "VARCHAR(20) ," + "packgeName "
					+ "VARCHAR(20) " + "NOT NULL,url VARCHAR(100) " + "NOT NULL,targetPath  "
					+ "VARCHAR(100) " + "NOT NULL,downloadLength NUMBER(100) "
					+ "NOT NULL DEFAULT 0,totalLength NUMBER(100) DEFAULT 0)");
		}
	}
}
