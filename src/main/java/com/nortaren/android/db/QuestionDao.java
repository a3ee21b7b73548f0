/*
 * Stores question records in the question table and reads them back through the shared
 * DatabaseHelper. save first deletes every row for the record's uname and then inserts a fresh
 * one, so through save each uname keeps at most one row. findByUname maps the first matching row
 * into a Question by column position. updateStatus changes only the status of rows matching both
 * uname and url.
 */
package com.nortaren.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortaren.android.account.Question;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StorageUtils;

public class QuestionDao {

	/**
	 * Public and set in the static block so DatabaseHelper can use it when creating the table.
	 */
	public static String tableName;
	/**
	 * Built lazily by getInstance; later calls ignore their Context argument.
	 */
	private static volatile QuestionDao instance;
	private DatabaseHelper helper;
	static {
		tableName = "question";
	}

	private QuestionDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	public static QuestionDao getInstance(Context context) {
		if (instance == null)
			instance = new QuestionDao(context);
		return instance;
	}

	/**
	 * Returns null when no row matches or when the query throws. When several rows match, only the
	 * first is used.
	 */
	public Question findByUname(String uname) {
		Question question = null;
		try {
			String sql = "select * from " + tableName + " where uname" + "=?";
			String[] params = { uname };
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				question = new Question();
				fillRecord(question, cursor);
			} else {
				question = null;
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "query | uname=" + uname + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
		return question;
	}

	/**
	 * Reads by position rather than by column name, so the indices must follow the column order in
	 * DatabaseHelper.createQuestionTable.
	 */
	private void fillRecord(Question q, Cursor cursor) {
		q.id = cursor.getInt(0);
		q.uname = cursor.getString(1);
		q.type = cursor.getString(2);
		q.appId = cursor.getInt(3);
		q.appByteSize = cursor.getInt(4);
		q.appPackage = cursor.getString(5);
		q.appVersion = cursor.getString(6);
		q.appSize = cursor.getString(7);
		q.appLogoUrl = cursor.getString(8);
		q.appDemand = cursor.getString(9);
		q.appScreenshot1 = cursor.getString(10);
		q.appScreenshot2 = cursor.getString(11);
		q.appScreenshot3 = cursor.getString(12);
		q.appScreenshot4 = cursor.getString(13);
		q.appScreenshot5 = cursor.getString(14);
		q.appScreenshot6 = cursor.getString(15);
		q.time1 = cursor.getInt(16);
		q.coins1 = cursor.getFloat(17);
		q.time2 = cursor.getInt(18);
		q.coins2 = cursor.getFloat(19);
		q.time3 = cursor.getInt(20);
		q.coins3 = cursor.getFloat(21);
		q.time7 = cursor.getInt(22);
		q.coins7 = cursor.getFloat(23);
		q.appStep = cursor.getInt(24);
		q.url = cursor.getString(25);
		q.article = cursor.getString(26);
		q.question = cursor.getString(27);
		q.optionA = cursor.getString(28);
		q.optionB = cursor.getString(29);
		q.optionC = cursor.getString(30);
		q.optionD = cursor.getString(31);
		q.answer = cursor.getString(32);
		q.coins = cursor.getFloat(33);
		q.qiangTime = cursor.getString(34);
		q.datiTime = cursor.getString(35);
		q.showTime = cursor.getString(36);
		q.adBrand = cursor.getString(37);
		q.adInfo = cursor.getString(38);
		q.adPhone = cursor.getString(39);
		q.adLink = cursor.getString(40);
		q.status = cursor.getInt(41);
		// the downloaded media file has no column; its path follows from the article URL
		q.localPath = StorageUtils.getLocalFilePath(q.article);
	}

	/**
	 * Any failure, including a missing table, is swallowed without logging, so save still goes on
	 * to insert.
	 */
	public void deleteByUname(String uname) {
		try {
			String sql = "delete from " + tableName + " where uname" + "=?";
			Object[] params = { uname };
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(sql, params);
		} catch (Exception e) {
		}
	}

	/**
	 * localPath is not written, because fillRecord derives it again from article on every read.
	 */
	public void save(Question q) {
		// Deleting first keeps one row per uname even though the table has no key to enforce it.
		deleteByUname(q.uname);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", q.id);
		values.put("uname", q.uname);
		values.put("type", q.type);
		values.put("app_id", q.appId);
		values.put("app_byte_size", q.appByteSize);
		values.put("app_package", q.appPackage);
		values.put("app_version", q.appVersion);
		values.put("app_size", q.appSize);
		values.put("app_logo_url", q.appLogoUrl);
		values.put("app_demand", q.appDemand);
		values.put("app_screenshot1", q.appScreenshot1);
		values.put("app_screenshot2", q.appScreenshot2);
		values.put("app_screenshot3", q.appScreenshot3);
		values.put("app_screenshot4", q.appScreenshot4);
		values.put("app_screenshot5", q.appScreenshot5);
		values.put("app_screenshot6", q.appScreenshot6);
		values.put("time1", q.time1);
		values.put("coins1", q.coins1);
		values.put("time2", q.time2);
		values.put("coins2", q.coins2);
		values.put("time3", q.time3);
		values.put("coins3", q.coins3);
		values.put("time7", q.time7);
		values.put("coins7", q.coins7);
		values.put("app_step", q.appStep);
		values.put("url", q.url);
		values.put("article", q.article);
		values.put("question", q.question);
		values.put("optiona", q.optionA);
		values.put("optionb", q.optionB);
		values.put("optionc", q.optionC);
		values.put("optiond", q.optionD);
		values.put("answer", q.answer);
		values.put("coins", q.coins);
		values.put("qiang_time", q.qiangTime);
		values.put("dati_time", q.datiTime);
		values.put("show_time", q.showTime);
		values.put("ad_brand", q.adBrand);
		values.put("ad_info", q.adInfo);
		values.put("ad_phone", q.adPhone);
		values.put("ad_link", q.adLink);
		values.put("status", q.status);

		db.insert(tableName, null, values);
	}

	/**
	 * status is bound as a string, and the column's INTEGER affinity stores it back as a number.
	 * When q.url is null no row matches, because url=? is never true for NULL.
	 */
	public void updateStatus(String uname, Question q) {
		try {
			String sql = "update " + tableName + " set status=? where uname=? and url=?";
			String[] params = { String.valueOf(q.status), uname, q.url };
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(sql, params);
		} catch (Exception e) {
			LogUtil.log(getClass(), "update_status | uname=" + uname + ", url=" + q.url + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
	}

}
