/*
 * Opens the app's SQLite database through one shared helper and creates all five tables in a
 * single transaction when the file is first created. The schema version is the installed package's
 * versionCode, so a raised versionCode calls onUpgrade, which only logs and leaves existing tables
 * as they were. The DAO classes supply the table names through their static tableName fields.
 * QuestionDao reads rows back by column position, so the column order written here is part of its
 * contract. No table declares a primary key or constraint, so keeping one row per user is left to
 * the DAOs.
 */
package com.nortaren.android.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.PackageUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Read by the constructor, so any change must happen before the first getInstance call.
	 */
	public static String databaseName;
	/**
	 * Built once by getInstance; the first caller's Context and versionCode fix the helper for the
	 * rest of the process.
	 */
	private static volatile DatabaseHelper instance;

	static {
		databaseName = "ordoit";
	}

	/**
	 * SQLiteOpenHelper rejects a version below 1, so the versionCode passed in must be at least 1.
	 */
	public DatabaseHelper(Context context, int version) {
		super(context, databaseName, null, version);
	}

	/**
	 * Being synchronized, concurrent first calls still build only one helper. The database file
	 * itself is opened only when a DAO asks for a readable or writable handle.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			PackageInfo pkgInfo = PackageUtils.getCurrentPackageInfo(context);
			instance = new DatabaseHelper(context, pkgInfo.versionCode);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.log(getClass(), "onCreate enter.");

		// If any CREATE TABLE fails, the catch skips setTransactionSuccessful and endTransaction
		// rolls back every table created so far. The exception is logged but not rethrown.
		db.beginTransaction();
		try {
			createUserTable(db);
			createThirdPartyUserTable(db);
			createQuestionTable(db);
			createWallpaperTable(db);
			createTaskTable(db);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "onCreate exception, errmsg=" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.log(getClass(), "onUpgrade enter.");
	}

	private void createUserTable(SQLiteDatabase db) {
		// The log line is written before the statement runs, so it appears even when execSQL then
		// fails.
		LogUtil.log(getClass(), "table [" + UserDao.tableName + "] created.");
		StringBuilder s = new StringBuilder();
		s.append("CREATE TABLE [").append(UserDao.tableName).append("] (");
		// SQLite gives VARCHAR(n) text affinity and does not enforce the length, so these sizes
		// never truncate values.
		s.append("[uname] VARCHAR(20), ");
		s.append("[passwd] VARCHAR(40), ");
		s.append("[coins] FLOAT, ");
		s.append("[today_coins] FLOAT, ");
		s.append("[all_coins] FLOAT, ");
		s.append("[level] INTEGER, ");
		s.append("[ranking] INTEGER, ");
		s.append("[friend_ranking] INTEGER, ");
		s.append("[reg_src] VARCHAR(20), ");
		s.append("[nickname] VARCHAR(100), ");
		s.append("[gender] VARCHAR(4), ");
		s.append("[signature] TEXT, ");
		s.append("[header_img] TEXT, ");
		s.append("[status] INTEGER)");
		db.execSQL(s.toString());
	}

	private void createThirdPartyUserTable(SQLiteDatabase db) {
		LogUtil.log(getClass(), "table [" + ThirdPartyUserDao.tableName + "] created.");
		StringBuilder s = new StringBuilder();
		// Column names match the keys ThirdPartyUser.fillUserMap puts into its map. expires_in
		// holds the epoch-millisecond string from expiresAt, at most 19 digits for a positive
		// long.
		s.append("CREATE TABLE [").append(ThirdPartyUserDao.tableName).append("] (");
		s.append("[id3rd] VARCHAR(100), ");
		s.append("[uname] VARCHAR(20), ");
		s.append("[type] VARCHAR(20), ");
		s.append("[openid] VARCHAR(100), ");
		s.append("[access_token] VARCHAR(100), ");
		s.append("[expires_in] VARCHAR(20), ");
		s.append("[nickname] VARCHAR(100), ");
		s.append("[gender] VARCHAR(4), ");
		s.append("[signature] TEXT, ");
		s.append("[header_img] TEXT, ");
		s.append("[status] INTEGER)");
		db.execSQL(s.toString());
	}

	/**
	 * The table name comes from AppRecordDao. Columns carry a time and a coins value for suffixes
	 * 1, 2, 3 and 7, plus text timestamps for download, install and each open.
	 */
	private void createWallpaperTable(SQLiteDatabase db) {
		LogUtil.log(getClass(), "table [" + AppRecordDao.tableName + "] created.");
		StringBuilder s = new StringBuilder();
		s.append("CREATE TABLE [").append(AppRecordDao.tableName).append("] (");
		s.append("[id] INTEGER, ");
		s.append("[uname] VARCHAR(20), ");
		s.append("[app_id] INTEGER, ");
		s.append("[app_byte_size] INTEGER, ");
		s.append("[app_package] TEXT, ");
		s.append("[app_version] TEXT, ");
		s.append("[app_size] VARCHAR(40), ");
		s.append("[app_logo_url] TEXT, ");
		s.append("[app_demand] TEXT, ");
		s.append("[app_screenshot1] TEXT, ");
		s.append("[app_screenshot2] TEXT, ");
		s.append("[app_screenshot3] TEXT, ");
		s.append("[app_screenshot4] TEXT, ");
		s.append("[app_screenshot5] TEXT, ");
		s.append("[app_screenshot6] TEXT, ");
		s.append("[time1] INTEGER, ");
		s.append("[coins1] FLOAT, ");
		s.append("[time2] INTEGER, ");
		s.append("[coins2] FLOAT, ");
		s.append("[time3] INTEGER, ");
		s.append("[coins3] FLOAT, ");
		s.append("[time7] INTEGER, ");
		s.append("[coins7] FLOAT, ");
		s.append("[app_step] INTEGER, ");
		s.append("[pic_url] TEXT, ");
		s.append("[local_path] TEXT, ");
		s.append("[coins] FLOAT, ");
		s.append("[ad_brand] TEXT, ");
		s.append("[ad_info] TEXT, ");
		s.append("[ad_phone] VARCHAR(40), ");
		s.append("[ad_link] TEXT, ");
		s.append("[download_time] VARCHAR(40), ");
		s.append("[install_time] VARCHAR(40), ");
		s.append("[open1_time] VARCHAR(40), ");
		s.append("[open2_time] VARCHAR(40), ");
		s.append("[open3_time] VARCHAR(40), ");
		s.append("[open7_time] VARCHAR(40), ");
		s.append("[huodong_id] INTEGER, ");
		s.append("[huodong_type] VARCHAR(40), ");
		s.append("[status] INTEGER)");
		db.execSQL(s.toString());
	}

	/**
	 * The table named here comes from TaskDao, not from AppRecordDao. Its columns match the
	 * wallpaper table exactly.
	 */
	private void createTaskTable(SQLiteDatabase db) {
		LogUtil.log(getClass(), "table [" + TaskDao.tableName + "] created.");
		StringBuilder s = new StringBuilder();
		s.append("CREATE TABLE [").append(TaskDao.tableName).append("] (");
		s.append("[id] INTEGER, ");
		s.append("[uname] VARCHAR(20), ");
		s.append("[app_id] INTEGER, ");
		s.append("[app_byte_size] INTEGER, ");
		s.append("[app_package] TEXT, ");
		s.append("[app_version] TEXT, ");
		s.append("[app_size] VARCHAR(40), ");
		s.append("[app_logo_url] TEXT, ");
		s.append("[app_demand] TEXT, ");
		s.append("[app_screenshot1] TEXT, ");
		s.append("[app_screenshot2] TEXT, ");
		s.append("[app_screenshot3] TEXT, ");
		s.append("[app_screenshot4] TEXT, ");
		s.append("[app_screenshot5] TEXT, ");
		s.append("[app_screenshot6] TEXT, ");
		s.append("[time1] INTEGER, ");
		s.append("[coins1] FLOAT, ");
		s.append("[time2] INTEGER, ");
		s.append("[coins2] FLOAT, ");
		s.append("[time3] INTEGER, ");
		s.append("[coins3] FLOAT, ");
		s.append("[time7] INTEGER, ");
		s.append("[coins7] FLOAT, ");
		s.append("[app_step] INTEGER, ");
		s.append("[pic_url] TEXT, ");
		s.append("[local_path] TEXT, ");
		s.append("[coins] FLOAT, ");
		s.append("[ad_brand] TEXT, ");
		s.append("[ad_info] TEXT, ");
		s.append("[ad_phone] VARCHAR(40), ");
		s.append("[ad_link] TEXT, ");
		s.append("[download_time] VARCHAR(40), ");
		s.append("[install_time] VARCHAR(40), ");
		s.append("[open1_time] VARCHAR(40), ");
		s.append("[open2_time] VARCHAR(40), ");
		s.append("[open3_time] VARCHAR(40), ");
		s.append("[open7_time] VARCHAR(40), ");
		s.append("[huodong_id] INTEGER, ");
		s.append("[huodong_type] VARCHAR(40), ");
		s.append("[status] INTEGER)");
		db.execSQL(s.toString());
	}

	/**
	 * QuestionDao.fillRecord reads this row by index, from id at 0 to status at 41. Inserting or
	 * reordering a column here shifts every later index there, so the two must change together.
	 */
	private void createQuestionTable(SQLiteDatabase db) {
		LogUtil.log(getClass(), "table [" + QuestionDao.tableName + "] created.");
		StringBuilder s = new StringBuilder();
		s.append("CREATE TABLE [").append(QuestionDao.tableName).append("] (");
		s.append("[id] INTEGER, ");
		s.append("[uname] VARCHAR(20), ");
		s.append("[type] VARCHAR(20), ");
		s.append("[app_id] INTEGER, ");
		s.append("[app_byte_size] INTEGER, ");
		s.append("[app_package] TEXT, ");
		s.append("[app_version] TEXT, ");
		s.append("[app_size] VARCHAR(40), ");
		s.append("[app_logo_url] TEXT, ");
		s.append("[app_demand] TEXT, ");
		s.append("[app_screenshot1] TEXT, ");
		s.append("[app_screenshot2] TEXT, ");
		s.append("[app_screenshot3] TEXT, ");
		s.append("[app_screenshot4] TEXT, ");
		s.append("[app_screenshot5] TEXT, ");
		s.append("[app_screenshot6] TEXT, ");
		s.append("[time1] INTEGER, ");
		s.append("[coins1] FLOAT, ");
		s.append("[time2] INTEGER, ");
		s.append("[coins2] FLOAT, ");
		s.append("[time3] INTEGER, ");
		s.append("[coins3] FLOAT, ");
		s.append("[time7] INTEGER, ");
		s.append("[coins7] FLOAT, ");
		s.append("[app_step] INTEGER, ");
		// Together with uname, url is the pair QuestionDao.updateStatus matches on.
		s.append("[url] TEXT, ");
		s.append("[article] TEXT, ");
		s.append("[question] TEXT, ");
		s.append("[optiona] VARCHAR(20), ");
		s.append("[optionb] VARCHAR(20), ");
		s.append("[optionc] VARCHAR(20), ");
		s.append("[optiond] VARCHAR(20), ");
		s.append("[answer] VARCHAR(20), ");
		s.append("[coins] FLOAT, ");
		s.append("[qiang_time] VARCHAR(20), ");
		s.append("[dati_time] VARCHAR(20), ");
		s.append("[show_time] VARCHAR(20), ");
		s.append("[ad_brand] TEXT, ");
		s.append("[ad_info] TEXT, ");
		s.append("[ad_phone] VARCHAR(40), ");
		s.append("[ad_link] TEXT, ");
		s.append("[status] INTEGER)");
		db.execSQL(s.toString());
	}

}
