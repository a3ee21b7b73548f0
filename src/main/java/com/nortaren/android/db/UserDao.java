/*
 * Stores local user accounts in the SQLite table "user", keyed by uname, and maps rows to User
 * objects. insertOrUpdate looks the user up first to choose between insert and update. The two
 * coin methods change balances inside single UPDATE statements.
 */
package com.nortaren.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortaren.android.account.User;
import com.nortaren.android.image.LogUtil;

public class UserDao {

	public static String tableName = "user";
	
	private DatabaseHelper dbHelper;
	private static volatile UserDao instance;
	
	private UserDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns the cached instance and creates it on the first call; the context passed on later
	 * calls is not used.
	 */
	public static UserDao getInstance(Context context) {
		if (instance != null) return instance;
		
		instance = new UserDao(context);
		return instance;
	}
	
	public void insertOrUpdate(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put("uname", user.uname);
		vals.put("passwd", user.passwd);
		vals.put("coins", user.coins);
		vals.put("today_coins", user.todayCoins);
		vals.put("all_coins", user.allCoins);
		vals.put("level", user.level);
		vals.put("ranking", user.ranking);
		vals.put("friend_ranking", user.friendRanking);
		vals.put("reg_src", user.regSrc);
		vals.put("nickname", user.nickname);
		vals.put("gender", user.gender);
		vals.put("signature", user.signature);
		vals.put("header_img", user.headerImg);
		vals.put("status", user.status);
		
		// queryByUname also returns null when its query throws, which sends the values down the
		// insert path.
		User existedUser = queryByUname(user.uname);
		if(existedUser==null) {
			LogUtil.log(getClass(), "insertOrUpdate | insert, uname=" + user.uname);
			db.insert(tableName, null, vals);
		}
		else {
			String[] args = {user.uname};
			db.update(tableName, vals, "uname=?", args);
		}
	}
	
	/**
	 * Reads columns 0 to 13 by position, so the table must declare them in this order; the three
	 * coin columns come back as floats.
	 */
	private void fillUser(User user, Cursor cursor) {
		user.uname = cursor.getString(0);
		user.passwd = cursor.getString(1);
		user.coins = cursor.getFloat(2);
		user.todayCoins = cursor.getFloat(3);
		user.allCoins = cursor.getFloat(4);
		user.level = cursor.getInt(5);
		user.ranking = cursor.getInt(6);
		user.friendRanking = cursor.getInt(7);
		user.regSrc = cursor.getString(8);
		user.nickname = cursor.getString(9);
		user.gender = cursor.getString(10);
		user.signature = cursor.getString(11);
		user.headerImg = cursor.getString(12);
		user.status = cursor.getInt(13);
	}
	
	public User queryByUname(String uname) {
		User user = null;
		
		try {
			String[] args = {uname};
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + tableName + " where uname=?", args);
			if (cursor.moveToFirst()) {
				user = new User();
				fillUser(user, cursor);
			}
			cursor.close();
		}
		catch(Exception e) {
			LogUtil.log(getClass(), "query_uname | uname=" + uname + ", errmsg=" + e.getMessage());
			e.printStackTrace();
		}
		
		return user;		
	}
	
	/**
	 * The subtraction happens inside SQL, so the current balance is never read into Java first.
	 * Only coins changes, and exceptions reach the caller because nothing is caught here.
	 */
	public void deductCoins(String uname, String coins) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update " + tableName + " set coins=coins - ? where uname=?";
        Object[] bindArgs = new Object[]{coins, uname};
        db.execSQL(sql, bindArgs);		
	}
	
	/**
	 * Adds the same amount to coins, today_coins and all_coins in one statement. For example, a
	 * gain of 2.5 on balances 10, 1 and 50 gives 12.5, 3.5 and 52.5.
	 */
	public void addCoins(String uname, float coins) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update " + tableName + " set coins=coins+? ,today_coins=today_coins+?,all_coins=all_coins+? where uname=?";
        Object[] bindArgs = new Object[]{coins, coins, coins, uname};
        db.execSQL(sql, bindArgs);		
	}

}
