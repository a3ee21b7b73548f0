/*
 * Decides where the app goes at launch. onCreate first checks storage and SIM state; if that
 * fails, it shows an error dialog over the start layout and stops. Otherwise it initialises shared
 * helpers, may start an update check, and routes by login state. With no user name, or a name
 * missing from the local database, it goes through routeToNextScreen. A known user started within
 * the last six hours goes straight to main. Anyone else gets the start layout, and a
 * StartupRunnable is posted one second later. errorMessage carries the failure reason from
 * checkEnvironment to showErrorDialog.
 */
package com.nortaren.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import com.nortaren.android.R;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.ImageLoader;
import com.nortaren.android.image.LocationHelper;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StorageUtils;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.UpdateChecker;
import com.nortaren.android.widget.share.WeixinHelper;

import java.io.File;

public class AppStartActivity extends BaseActivity {

    /**
     * checkEnvironment sets this before returning false, and showErrorDialog appends it to the
     * dialog text, so the check must run first.
     */
    private String errorMessage = "";

    // 启动主界面的最小间隔时间，超过这个时间则自动拉取一下远程配置信息
    private static final long APP_START_MIN_INTERVAL = 6 * 3600 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先检测sd卡目录是否存在&是否可写
        if (!checkEnvironment()) {
            setContentView(R.layout.app_start);
            showErrorDialog(context);
            return;
        }

        // 启动一下全局定位器
        LocationHelper.start(this);
        LocationHelper.stop();

        // 业务初始化
        ImageLoader.getInstance(this);
        // 为应用注册微信
        WeixinHelper.getWxApi(activity);

        initIfNeeded();

        // 检测是否有新版本
        if (NetworkUtil.isNetworkAvailable(activity)) {
            new UpdateChecker(activity, userInfo, false).checkUpdate();
        }

        // 检测是否已经登录了
        if (StringUtils.isEmpty(userInfo.getUname())) {
            routeToNextScreen();
            return;
        }

        // 检测用户名是否在sqlite数据库中存在，如果不存在，就清空用户信息
        UserDao dao = UserDao.getInstance(activity);
        String uname = userInfo.getUname();
        // A user name with no row in the local database counts as a stale login, so the stored
        // user info is cleared before routing.
        if (dao.queryByUname(uname) == null) {
            userInfo.clearUserInfo();
            routeToNextScreen();
            return;
        }

        // 再判断上次启动时间，满足条件才拉取
        long lastStartTime = userInfo.getAppstartLast();
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastStartTime;
        // Example: a start two hours ago gives a diff of 7,200,000, which is below 21,600,000, so
        // main opens with no remote fetch and the stored start time is left unchanged.
        if (diff < APP_START_MIN_INTERVAL) {
            UiUtils.gotoMain(activity);
            return;
        }

        // 记录启动时间
        userInfo.setAppstartLast(currentTime);

        // 拉取远程信息之前显示一个启动窗口
        setContentView(R.layout.app_start);

        Handler handler = new Handler();
        handler.postDelayed(new StartupRunnable(this), 1000);
    }

    /**
     * 根据登录情况判断应该路由到哪里
     */
    private void routeToNextScreen() {

        // A non-empty third-party id counts as logged in without a phone, so main opens. Otherwise
        // the guide screen starts with CLEAR_TOP and this activity finishes.
        if (!StringUtils.isEmpty(userInfo.getId3rd())) {
            LogUtil.log(getClass(), userInfo.getId3rd() + " already login, but not phone ...");
            UiUtils.gotoMain(activity);
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true only when external storage is mounted, the SIM state is READY and the app cache
     * directory already exists. Every other outcome, including an exception during the checks,
     * sets errorMessage and returns false.
     */
    private boolean checkEnvironment() {
        try {
            boolean isok = false;

            if (!StorageUtils.isExternalStorageMounted()) {
                errorMessage = "亲，SD卡不存在哦～";
                return isok;
            }

            final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
                File dir = new File(StorageUtils.getAppCacheDir());
                if (!dir.exists()) {
                    if (!dir.canWrite()) {
                        isok = false;
                        errorMessage = "sd卡不允许写～" + dir.toString();
                    } else if (!dir.canRead()) {
                        isok = false;
                        errorMessage = "sd卡不允许读～" + dir.toString();
                    } else {
                        isok = false;
                        errorMessage = "亲，sd卡创建目录失败～" + dir.toString();
                    }
                } else {
                    isok = true;
                    LogUtil.log(getClass(), "isok | sd,sim and ordoit dir are all ok, good.");
                }
            } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                isok = false;
                errorMessage = "亲，没有sim卡哦。红包有现金，没sim卡不能操作～";
            } else {
                isok = false;
                errorMessage = "亲，SIM卡被锁定或未知的状态。～";
            }
            return isok;
        } catch (Exception e) {
            errorMessage = "出现了异常：" + e.getMessage();
            return false;
        }
    }

    public void showErrorDialog(Context target) {
        AlertDialog dlg = new AlertDialog.Builder(activity).setMessage("程序启动错误：" + errorMessage).setPositiveButton("确定", new AppStartDialogListener(this, target)).create();
        // 让对话框显示在下方
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.show();
    }

    /**
     * 邀请码为空时进行初始化
     */
    public void initIfNeeded() {
        // getYaoqingCode() must not return null here, because isEmpty is called on it directly.
        if (userInfo.getYaoqingCode().isEmpty()) {
            new AppStartHandler(this);
            new ConfigFetchThread(this).start();
        }
    }

}
