/*
 * Background thread that fetches the next question for QuestionActivity, fills a fresh Question on
 * the activity, caches its article file locally and saves it, then reports an outcome string to
 * the handler as a what-0 message. The JSON carries the question, four options, answer, coin value
 * and ad details; with an app_id of 0 or more it also carries app metadata and reward times. A
 * question whose app is already installed is not saved and yields a fixed message instead of "ok".
 * Other results are a download result, the server's msg, or the raw response when parsing fails.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.QuestionDao;
import com.nortaren.android.account.Question;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.net.Downloader;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.StorageUtils;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.widget.AppUsageTracker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

class LoadQuestionThread extends Thread {
    final QuestionActivity activity;
    final Handler handler;

    LoadQuestionThread(QuestionActivity questionActivity, Handler handler) {
        this.activity = questionActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as "ok" and is replaced by the first failure; each later step runs only while it
        // is still "ok".
        String result = "ok";
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", this.activity.userInfo.getUname());
        params.put("passwd", this.activity.userInfo.getPasswd());
        // The page is fixed at 1.
        params.put("nowPage", String.valueOf(1));
        String resp = ApiClient.fetchQuestion(this.activity.activity, params);
        try {
            JSONObject root = new JSONObject(resp);
            if (root.getInt("status") == 0) {
                this.activity.currentQuestion = null;
                // The activity's question is replaced before any field is read, so if a later
                // getString throws, the activity holds a partly filled Question.
                this.activity.currentQuestion = new Question();
                this.activity.currentQuestion.id = root.getInt("id");
                this.activity.currentQuestion.uname = this.activity.userInfo.getUname();
                this.activity.currentQuestion.type = root.getString("type");
                this.activity.currentQuestion.appId = root.getInt("app_id");
                this.activity.currentQuestion.article = root.getString("article");
                // The article value serves both as the download URL and as the source of the local
                // file path.
                this.activity.currentQuestion.url = this.activity.currentQuestion.article;
                this.activity.currentQuestion.localPath = StorageUtils.getLocalFilePath(this.activity.currentQuestion.article);
                this.activity.currentQuestion.question = root.getString("question");
                this.activity.currentQuestion.optionA = root.getString("optiona");
                this.activity.currentQuestion.optionB = root.getString("optionb");
                this.activity.currentQuestion.optionC = root.getString("optionc");
                this.activity.currentQuestion.optionD = root.getString("optiond");
                this.activity.currentQuestion.answer = root.getString("answer");
                this.activity.currentQuestion.coins = (float) root.getDouble("coins");
                // qiangTime is stamped with the current time at load.
                this.activity.currentQuestion.qiangTime = StringUtils.currentTime();
                this.activity.currentQuestion.adBrand = root.getString("ad_brand");
                this.activity.currentQuestion.adInfo = root.getString("ad_info");
                this.activity.currentQuestion.adPhone = root.getString("ad_phone");
                this.activity.currentQuestion.adLink = root.getString("ad_link");
                // Every question loaded here starts with status FLAG_VIEWED.
                this.activity.currentQuestion.status = QuestionActivity.FLAG_VIEWED;
                // An app_id below 0 means no app fields are read and the installed-package check
                // is skipped.
                if (this.activity.currentQuestion.appId >= 0) {
                    this.activity.currentQuestion.appPackage = root.getString("package_name");
                    this.activity.currentQuestion.appByteSize = root.getInt("app_byte_size");
                    this.activity.currentQuestion.appVersion = root.getString("app_version");
                    this.activity.currentQuestion.appSize = root.getString("app_size");
                    this.activity.currentQuestion.appLogoUrl = root.getString("logo_url");
                    this.activity.currentQuestion.appDemand = root.getString("demand");
                    this.activity.currentQuestion.appScreenshot1 = root.getString("screenshot_url_1");
                    this.activity.currentQuestion.appScreenshot2 = root.getString("screenshot_url_2");
                    this.activity.currentQuestion.appScreenshot3 = root.getString("screenshot_url_3");
                    this.activity.currentQuestion.appScreenshot4 = root.getString("screenshot_url_4");
                    this.activity.currentQuestion.appScreenshot5 = root.getString("screenshot_url_5");
                    this.activity.currentQuestion.appScreenshot6 = root.getString("screenshot_url_6");
                    this.activity.currentQuestion.time1 = root.getInt("time1");
                    this.activity.currentQuestion.coins1 = (float) root.getDouble("coins1");
                    this.activity.currentQuestion.time2 = root.getInt("time2");
                    this.activity.currentQuestion.coins2 = (float) root.getDouble("coins2");
                    this.activity.currentQuestion.time3 = root.getInt("time3");
                    this.activity.currentQuestion.coins3 = (float) root.getDouble("coins3");
                    this.activity.currentQuestion.time7 = root.getInt("time7");
                    this.activity.currentQuestion.coins7 = (float) root.getDouble("coins7");
                    // appStep is computed from the four time values read just above, so it must
                    // come after them.
                    this.activity.currentQuestion.appStep = AppUsageTracker.resolveStage(this.activity.currentQuestion.time1, this.activity.currentQuestion.time2, this.activity.currentQuestion.time3, this.activity.currentQuestion.time7);
                    // An installed package sets a fixed message containing 抢完, the substring
                    // QuestionResultHandler matches to show its no_redbag image.
                    if (PackageUtils.isPackageInstalled(this.activity.activity, this.activity.currentQuestion.appPackage)) {
                        result = "红包被抢完了";
                    }
                }
                if (result.equals("ok")) {
                    // An article file already on disk is reused without downloading; otherwise the
                    // downloader's return string decides whether the question is saved.
                    if (!new File(this.activity.currentQuestion.localPath).exists()) {
                        result = Downloader.download(this.activity.currentQuestion.article, this.activity.currentQuestion.localPath, null);
                    }
                    if (result.equals("ok")) {
                        // The question is saved only when the article file is present.
                        QuestionDao.getInstance(this.activity.activity).save(this.activity.currentQuestion);
                        result = "ok";
                    }
                } else {
                    // Reached only in the installed-package case; the local article file is
                    // deleted.
                    StorageUtils.deleteFile(this.activity.currentQuestion.localPath);
                }
            } else {
                // Non-zero status: the server's msg becomes the result.
                result = root.getString("msg");
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "Exception | errmsg=" + e.getMessage());
            // Any exception, including a missing JSON key, reports the raw response string.
            result = resp;
        }
        Message message = new Message();
        message.what = 0;
        message.obj = result;
        this.handler.sendMessage(message);
    }
}
