/*
 * Keeps third-party login accounts in the SQLite table "user3rd", keyed by id3rd, and maps rows to
 * ThirdPartyUser objects. insertOrUpdate checks for an existing row through queryByThirdId before
 * choosing between insert and update. Every read goes through fillThirdParty, which maps columns
 * by position.
 */
package com.nortaren.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.image.LogUtil;

public class ThirdPartyUserDao {

	public static String tableName = "user3rd";
	
	private DatabaseHelper dbHelper;
	private static volatile ThirdPartyUserDao instance;
	
	private ThirdPartyUserDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns the cached instance and creates it on the first call; the context passed on later
	 * calls is not used.
	 */
	public static ThirdPartyUserDao getInstance(Context context) {
		if (instance != null) return instance;
		
		instance = new ThirdPartyUserDao(context);
		return instance;
	}
	
	/**
	 * Upserts by id3rd: it inserts when no row has this uniqueId, otherwise it overwrites every
	 * column.
	 */
	public void insertOrUpdate(ThirdPartyUser third) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put("id3rd", third.uniqueId);
		vals.put("uname", third.uname);
		vals.put("type", third.platform);
		vals.put("openid", third.openId);
		vals.put("access_token", third.accessToken);
		vals.put("expires_in", third.expiresIn);
		vals.put("nickname", third.nickname);
		vals.put("gender", third.gender);
		vals.put("signature", third.signature);
		vals.put("header_img", third.headerImg);
		vals.put("status", third.status);
		
		// queryByThirdId also returns null when its query throws, so a lookup error leads to an
		// insert rather than an update.
		ThirdPartyUser existedUser = queryByThirdId(third.uniqueId);
		if(existedUser==null) {
			LogUtil.log(getClass(), "insertOrUpdate | insert, id3rd=" + third.uniqueId);
			db.insert(tableName, null, vals);
		}
		else {
			LogUtil.log(getClass(), "insertOrUpdate | update, id3rd=" + third.uniqueId);
			String[] args = {third.uniqueId};
			db.update(tableName, vals, "id3rd=?", args);
		}
	}
	
	/**
	 * Maps columns 0 to 10 by position, so it depends on the table declaring them in this order;
	 * status is the only one read as an int.
	 */
	private void fillThirdParty(ThirdPartyUser thirdParty, Cursor cursor) {
		thirdParty.uniqueId = cursor.getString(0);
		thirdParty.uname = cursor.getString(1);
		thirdParty.platform = cursor.getString(2);
		thirdParty.openId = cursor.getString(3);
		thirdParty.accessToken = cursor.getString(4);
		thirdParty.expiresIn = cursor.getString(5);
		thirdParty.nickname = cursor.getString(6);
		thirdParty.gender = cursor.getString(7);
		thirdParty.signature = cursor.getString(8);
		thirdParty.headerImg = cursor.getString(9);
		thirdParty.status = cursor.getInt(10);		
	}
	
	public ThirdPartyUser queryByThirdId(String id3rd) {
		ThirdPartyUser thirdParty = null;
		
		try {
			String[] args = {id3rd};
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + tableName + " where id3rd=?", args);
			if (cursor.moveToFirst()) {
				thirdParty = new ThirdPartyUser();
				fillThirdParty(thirdParty, cursor);
			}
			cursor.close();
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "query3rd | id3rd=" + id3rd + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
		
		return thirdParty;
	}
	
	/**
	 * Sets uname to the given phone and resets status to "0" for this id3rd. No row changes if the
	 * id3rd is unknown, and errors are only logged.
	 */
	public void bindPhone(String id3rd, String phone) {
		try {
			String sql = "update " + tableName + " set uname=?, status=? where id3rd=?";
			String[] bindArgs = new String[]{phone, "0", id3rd};
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql, bindArgs);
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "bind_phone | id3rd=" + id3rd + ", phone=" + phone + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * When several rows share this uname and type, moveToLast picks the last row the cursor
	 * returns. It returns null when nothing matches or the query fails.
	 */
	public ThirdPartyUser queryByUnameAndType(String uname, String type) {
		ThirdPartyUser thirdParty = null;
		
		try {
			String[] args = {uname, type};
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + tableName + " where uname=? and type=?", args);
			if (cursor.moveToLast()) {
				thirdParty = new ThirdPartyUser();
				fillThirdParty(thirdParty, cursor);
			}
			cursor.close();
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "query3rd | uname=" + uname + ", type=" + type + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
		
		return thirdParty;
	}
	
}
