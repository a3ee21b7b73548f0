/*
 * Stores and reads TaskInfo records in one SQLite table through the database obtained from
 * DatabaseHelper. insertRecord writes forty named columns. The query methods run "select *" and
 * copy each row back with readRecord, which reads by column position, so the table's column order
 * must match those indices. Rows are found, counted and deleted by uname, optionally together with
 * id. The read methods catch every exception, log it and fall back to an empty list, null or zero;
 * the delete methods drop their exceptions without logging.
 */
package com.nortaren.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.image.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AppRecordDao {

    /**
     * Single shared instance, created lazily by getInstance and kept for the life of the process.
     */
    private static volatile AppRecordDao instance = null;

    private DatabaseHelper dbHelper;

    private AppRecordDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Only the context of the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static AppRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppRecordDao(context);
        }
        return instance;
    }

    /**
     * Every statement in this class builds its SQL by concatenating this name, so changing it
     * redirects all reads and writes.
     */
    public static String tableName = "wallpaper";

    /**
     * 插入值
     */
    public void insertRecord(TaskInfo taskInfo) {
        // The positions readRecord uses, from id at 0 to status at 39, depend on the table's
        // column order, not on the order of these puts.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", taskInfo.id);
        values.put("uname", taskInfo.uname);
        values.put("app_id", taskInfo.appId);
        values.put("app_byte_size", taskInfo.appByteSize);
        values.put("app_package", taskInfo.appPackage);
        values.put("app_version", taskInfo.appVersion);
        values.put("app_size", taskInfo.appSize);
        values.put("app_logo_url", taskInfo.appLogoUrl);
        values.put("app_demand", taskInfo.appDemand);

        values.put("app_screenshot1", taskInfo.appScreenshot1);
        values.put("app_screenshot2", taskInfo.appScreenshot2);
        values.put("app_screenshot3", taskInfo.appScreenshot3);
        values.put("app_screenshot4", taskInfo.appScreenshot4);
        values.put("app_screenshot5", taskInfo.appScreenshot5);
        values.put("app_screenshot6", taskInfo.appScreenshot6);
        values.put("time1", taskInfo.time1);
        values.put("coins1", taskInfo.coins1);
        values.put("time2", taskInfo.time2);
        values.put("coins2", taskInfo.coins2);
        values.put("time3", taskInfo.time3);
        values.put("coins3", taskInfo.coins3);
        values.put("time7", taskInfo.time7);
        values.put("coins7", taskInfo.coins7);
        values.put("app_step", taskInfo.appStep);
        values.put("pic_url", taskInfo.picUrl);
        values.put("local_path", taskInfo.localPath);
        values.put("coins", taskInfo.coins);

        values.put("ad_brand", taskInfo.adBrand);
        values.put("ad_info", taskInfo.adInfo);
        values.put("ad_phone", taskInfo.adPhone);
        values.put("ad_link", taskInfo.adLink);

        values.put("download_time", taskInfo.downloadTime);
        values.put("install_time", taskInfo.installTime);
        values.put("open1_time", taskInfo.open1Time);
        values.put("open2_time", taskInfo.open2Time);
        values.put("open3_time", taskInfo.open3Time);
        values.put("open7_time", taskInfo.open7Time);
        values.put("huodong_id", taskInfo.huodongId);
        values.put("huodong_type", taskInfo.huodongType);
        values.put("status", taskInfo.status);

        // insert returns the new row id, or -1 when the row could not be written; that result is
        // discarded, so callers get no signal either way.
        database.insert(tableName, null, values);
    }
    /**
     * Copies one cursor row into taskInfo by column index, so it is correct only for queries
     * selecting all columns in table order, as the two finders do; the coins columns are read as
     * floats and the time columns as ints.
     */
    private void readRecord(TaskInfo taskInfo, Cursor cursor) {
        taskInfo.id = cursor.getInt(0);
        taskInfo.uname = cursor.getString(1);
        taskInfo.appId = cursor.getInt(2);
        taskInfo.appByteSize = cursor.getInt(3);
        taskInfo.appPackage = cursor.getString(4);
        taskInfo.appVersion = cursor.getString(5);
        taskInfo.appSize = cursor.getString(6);
        taskInfo.appLogoUrl = cursor.getString(7);
        taskInfo.appDemand = cursor.getString(8);

        taskInfo.appScreenshot1 = cursor.getString(9);
        taskInfo.appScreenshot2 = cursor.getString(10);
        taskInfo.appScreenshot3 = cursor.getString(11);
        taskInfo.appScreenshot4 = cursor.getString(12);
        taskInfo.appScreenshot5 = cursor.getString(13);
        taskInfo.appScreenshot6 = cursor.getString(14);
        taskInfo.time1 = cursor.getInt(15);
        taskInfo.coins1 = cursor.getFloat(16);
        taskInfo.time2 = cursor.getInt(17);
        taskInfo.coins2 = cursor.getFloat(18);
        taskInfo.time3 = cursor.getInt(19);
        taskInfo.coins3 = cursor.getFloat(20);
        taskInfo.time7 = cursor.getInt(21);
        taskInfo.coins7 = cursor.getFloat(22);
        taskInfo.appStep = cursor.getInt(23);
        taskInfo.picUrl = cursor.getString(24);
        taskInfo.localPath = cursor.getString(25);
        taskInfo.coins = cursor.getFloat(26);

        taskInfo.adBrand = cursor.getString(27);
        taskInfo.adInfo = cursor.getString(28);
        taskInfo.adPhone = cursor.getString(29);
        taskInfo.adLink = cursor.getString(30);

        taskInfo.downloadTime = cursor.getString(31);
        taskInfo.installTime = cursor.getString(32);
        taskInfo.open1Time = cursor.getString(33);
        taskInfo.open2Time = cursor.getString(34);
        taskInfo.open3Time = cursor.getString(35);
        taskInfo.open7Time = cursor.getString(36);
        taskInfo.huodongId = cursor.getInt(37);
        taskInfo.huodongType = cursor.getString(38);
        taskInfo.status = cursor.getInt(39);
    }
    /**
     * 根据uname查询
     */
    public List findByUname(String uname) {
        // Raw list of TaskInfo; it stays empty when nothing matches, and if an exception occurs
        // midway the rows already read are still returned.
        List tasks = new ArrayList();
        try {
            String[] params = new String[] {
                uname
            };
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // uname goes in as a bind argument rather than being concatenated, so its value cannot
            // change the SQL text.
            Cursor cursor = database.rawQuery("select * from " + tableName + " where uname=?",
                    params);
            while(cursor.moveToNext()) {
                TaskInfo taskInfo = new TaskInfo();
                readRecord(taskInfo, cursor);

                tasks.add(taskInfo);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(this.getClass(), "query | uname=" + uname + ", errmsg=" + e.getMessage());
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * 根据uname 删除
     */
    public void deleteByUname(String uname) {
        // Removes every row with this uname; any exception is caught and ignored, without logging.
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL("delete from " + tableName + " where uname=?", new Object[] {
                uname
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same as deleteByUname but narrowed to one id, which is passed as a bind argument alongside
     * uname.
     */
    public void deleteByUnameAndId(String uname, int id) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL("delete from " + tableName + " where uname=? and id=?", new Object[] {
                uname,
                id
            });
        } catch (Exception e) {
        }
    }

    /**
     * 根据uname和id查询
     */
    public TaskInfo findByUnameAndId(String uname,int id) {
        // Stays null unless a matching row is read, so null means either no match or a failed
        // query.
        TaskInfo task = null;
        try {
            // id is converted to text because rawQuery takes only String arguments.
            String[] params = new String[] {
                uname,
                String.valueOf(id)
            };
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select * from " + tableName + " where uname=? and id=?",
                    params);
            // Only the first matching row is read; if several rows share this uname and id, the
            // rest are ignored.
            if (cursor.moveToFirst()) {
                task = new TaskInfo();
                readRecord(task, cursor);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(this.getClass(), "query | uname=" + uname + ", id=" + id+", errmsg=" + e.getMessage());
            e.printStackTrace();
        }
        return task;
    }

    /**
     * 根据uname 查询数量
     */
    public long countByUname(String uname) {
        // Zero is returned both when no rows match and when the query throws.
        long count = 0;
        try {
            String[] params = new String[] {
                uname
            };
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select count(*) from " + tableName + " where uname=?",
                    params);
            // count(*) always yields a single row, so moveToFirst succeeds whenever the query
            // itself ran.
            if (cursor.moveToFirst())
                count = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(this.getClass(), "query_cnt | uname=" + uname + ", errmsg=" + e.getMessage());
            e.printStackTrace();
        }
        return count;
    }
}
