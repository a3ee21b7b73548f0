/*
 * Background thread that downloads the user's list of offer pages, replaces the user's stored
 * records with them and reports an outcome string to the handler as a what-0 message. It posts the
 * stored credentials to ApiClient.fetchPages and parses the JSON. For each entry it builds a
 * TaskInfo and fetches its image to a local path before inserting the record. Entries tied to an
 * app (app_id of 0 or more) are dropped when the package is installed or the user's due tasks have
 * reached the daily maximum.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.TaskDao;
import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.net.Downloader;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.StorageUtils;
import com.nortaren.android.widget.AppUsageTracker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class FetchPagesThread extends Thread {
    final MainActivity activity;
    final Handler handler;

    FetchPagesThread(MainActivity mainActivity, Handler handler) {
        this.activity = mainActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Overwritten for each entry, so the message carries the outcome of the last entry that
        // reached the image step; it stays "ok" when the array is empty or every entry is skipped.
        String result = "ok";
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", this.activity.userPrefs.getUname());
        params.put("passwd", this.activity.userPrefs.getPasswd());
        String resp = ApiClient.fetchPages(this.activity.activity, params);
        try {
            JSONObject root = new JSONObject(resp);
            // A non-zero status makes the server's msg text the result, and stored records are
            // left untouched.
            if (root.getInt("status") == 0) {
                // Existing records for this user are removed before any insert, so the stored list
                // mirrors this response; records inserted before an exception stay stored.
                AppRecordDao.getInstance(this.activity.context).deleteByUname(this.activity.userPrefs.getUname());
                JSONArray array = root.getJSONArray("page");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject task = array.getJSONObject(i);
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.id = task.getInt("id");
                    taskInfo.uname = this.activity.userPrefs.getUname();
                    taskInfo.appId = task.getInt("app_id");
                    // A negative app_id skips both the app fields and the installed/limit filter,
                    // so such entries are never dropped there.
                    if (taskInfo.appId >= 0) {
                        taskInfo.appPackage = task.getString("app_package");
                        // skip apps already installed or once the task limit is reached
                        if (PackageUtils.isPackageInstalled(this.activity.activity, taskInfo.appPackage)
                                || TaskDao.getInstance(this.activity.activity).queryDue(this.activity.userPrefs.getUname()).size() >= this.activity.userPrefs.getMaxTodayTask()) {
                            // For example, with a daily maximum of 5 and 5 due tasks, every app
                            // entry is skipped here while entries with a negative app_id still
                            // pass.
                            continue;
                        }
                        taskInfo.appByteSize = task.getInt("app_byte_size");
                        taskInfo.appVersion = task.getString("app_version");
                        taskInfo.appSize = task.getString("app_size");
                        taskInfo.appLogoUrl = task.getString("logo_url");
                        taskInfo.appDemand = task.getString("demand");
                        taskInfo.appScreenshot1 = task.getString("screenshot_url_1");
                        taskInfo.appScreenshot2 = task.getString("screenshot_url_2");
                        taskInfo.appScreenshot3 = task.getString("screenshot_url_3");
                        taskInfo.appScreenshot4 = task.getString("screenshot_url_4");
                        taskInfo.appScreenshot5 = task.getString("screenshot_url_5");
                        taskInfo.appScreenshot6 = task.getString("screenshot_url_6");
                        taskInfo.time1 = task.getInt("time1");
                        taskInfo.coins1 = (float) task.getDouble("coins1");
                        taskInfo.time2 = task.getInt("time2");
                        taskInfo.coins2 = (float) task.getDouble("coins2");
                        taskInfo.time3 = task.getInt("time3");
                        taskInfo.coins3 = (float) task.getDouble("coins3");
                        taskInfo.time7 = task.getInt("time7");
                        taskInfo.coins7 = (float) task.getDouble("coins7");
                        // appStep is computed from the four time values read just above, so it
                        // must come after them.
                        taskInfo.appStep = AppUsageTracker.resolveStage(taskInfo.time1, taskInfo.time2, taskInfo.time3, taskInfo.time7);
                    }
                    taskInfo.picUrl = task.getString("img_url");
                    // The local path comes from the image URL and is checked below before any
                    // download.
                    taskInfo.localPath = StorageUtils.getLocalFilePath(taskInfo.picUrl);
                    taskInfo.coins = (float) task.getDouble("coins");
                    taskInfo.adBrand = task.getString("ad_brand");
                    taskInfo.adInfo = task.getString("ad_info");
                    taskInfo.adPhone = task.getString("ad_phone");
                    taskInfo.adLink = task.getString("ad_link");
                    // An image already on disk is reused as "ok".
                    if (!new File(taskInfo.localPath).exists()) {
                        // A failed download returns a non-"ok" string for this entry.
                        result = Downloader.download(taskInfo.picUrl, taskInfo.localPath, null);
                    } else {
                        result = "ok";
                    }
                    // Only entries whose image is on disk are stored; on failure the file at
                    // localPath is deleted so the existence check won't take it as present next
                    // time.
                    if (result.equals("ok")) {
                        AppRecordDao.getInstance(this.activity.activity).insertRecord(taskInfo);
                    } else {
                        StorageUtils.deleteFile(taskInfo.localPath);
                    }
                }
            } else {
                result = root.getString("msg");
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "fetchWallpaper Exception | errmsg=" + e.getMessage());
            result = resp;
        }
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }
}
