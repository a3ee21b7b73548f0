package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.AppTaskDao;
import com.nortaren.android.db.PageDao;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.net.ApiClient;
import com.nortaren.android.net.Downloader;
import com.nortaren.android.util.LogUtils;
import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.StorageUtils;
import com.nortaren.android.widget.AppUsageTracker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replaces the stored pages for the current phone with the server's list, then posts a status
 * string to the handler.
 */
class FetchPagesThread extends Thread {
    final MainActivity activity;
    final Handler handler;

    FetchPagesThread(MainActivity mainActivity, Handler handler) {
        this.activity = mainActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Stays "ok" unless an image download, a server error message or an exception replaces it,
        // and the final value is what the handler receives.
        String result = "ok";
        HashMap<String, String> params2 = new HashMap<>();
        params2.put("phone", this.activity.userPrefs.getPhone());
        params2.put("passwd", this.activity.userPrefs.getPassword());
        String resp = ApiClient.fetchPages(this.activity.activity, params2);
        try {
            JSONObject root = new JSONObject(resp);
            // A status of 0 means success; any other status sends the server's "msg" instead.
            if (root.getInt("status") == 0) {
                // Old rows are deleted before the loop, so a failure midway leaves only the pages
                // inserted so far.
                PageDao.getInstance(this.activity.context).deleteByUname(this.activity.userPrefs.getPhone());
                JSONArray array = root.getJSONArray("page");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject task = array.getJSONObject(i);
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.id = task.getInt("id");
                    taskInfo.uname = this.activity.userPrefs.getPhone();
                    taskInfo.appId = task.getInt("app_id");
                    // App fields are read only for a non-negative app_id; otherwise the entry
                    // carries just the image and ad fields.
                    if (taskInfo.appId >= 0) {
                        taskInfo.appPackage = task.getString("app_package");
                        // skip apps already installed or once the task limit is reached
                        if (PackageUtils.isPackageInstalled(this.activity.activity, taskInfo.appPackage)
                                || AppTaskDao.getInstance(this.activity.activity).queryDue(this.activity.userPrefs.getPhone()).size() >= this.activity.userPrefs.getMaxAppTasks()) {
                            continue;
                        }
                        taskInfo.appByteSize = task.getInt("app_byte_size");
                        taskInfo.appVersion = task.getString("app_version");
                        taskInfo.appSize = task.getString("app_size");
                        taskInfo.logoUrl = task.getString("logo_url");
                        taskInfo.demand = task.getString("demand");
                        taskInfo.screenshotUrl1 = task.getString("screenshot_url_1");
                        taskInfo.screenshotUrl2 = task.getString("screenshot_url_2");
                        taskInfo.screenshotUrl3 = task.getString("screenshot_url_3");
                        taskInfo.screenshotUrl4 = task.getString("screenshot_url_4");
                        taskInfo.screenshotUrl5 = task.getString("screenshot_url_5");
                        taskInfo.screenshotUrl6 = task.getString("screenshot_url_6");
                        taskInfo.time1 = task.getInt("time1");
                        taskInfo.coins1 = (float) task.getDouble("coins1");
                        taskInfo.time2 = task.getInt("time2");
                        taskInfo.coins2 = (float) task.getDouble("coins2");
                        taskInfo.time3 = task.getInt("time3");
                        taskInfo.coins3 = (float) task.getDouble("coins3");
                        taskInfo.time7 = task.getInt("time7");
                        taskInfo.coins7 = (float) task.getDouble("coins7");
                        // The stage is derived from the four time thresholds just read.
                        taskInfo.stage = AppUsageTracker.resolveStage(taskInfo.time1, taskInfo.time2, taskInfo.time3, taskInfo.time7);
                    }
                    taskInfo.imgUrl = task.getString("img_url");
                    taskInfo.imgPath = StorageUtils.getLocalFilePath(taskInfo.imgUrl);
                    taskInfo.coins = (float) task.getDouble("coins");
                    taskInfo.adBrand = task.getString("ad_brand");
                    taskInfo.adInfo = task.getString("ad_info");
                    taskInfo.adPhone = task.getString("ad_phone");
                    taskInfo.adLink = task.getString("ad_link");
                    // An image already on disk is reused, and result keeps its previous value.
                    if (!new File(taskInfo.imgPath).exists()) {
                        // A failed download returns a non-"ok" string, which also decides the next
                        // entries whose image already exists.
                        result = Downloader.download(taskInfo.imgUrl, taskInfo.imgPath, null);
                    }
                    if (result.equals("ok")) {
                        PageDao.getInstance(this.activity.activity).insertRecord(taskInfo);
                        // Resets result after a successful insert, so the following entry starts
                        // from "ok".
                        result = "ok";
                    } else {
                        // Removes any partial file so a later run downloads it again instead of
                        // reusing it.
                        StorageUtils.deleteFile(taskInfo.imgPath);
                    }
                }
            } else {
                result = root.getString("msg");
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), "fetchWallpaper Exception | errmsg=" + e.getMessage());
            result = resp;
        }
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }
}
