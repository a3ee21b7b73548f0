/*
 * Fills DetailActivity's balance screen from a coin-detail JSON reply, such as the one
 * DetailRequestThread posts. On status 0 it writes eleven amounts. Each is read as a double,
 * narrowed to float, formatted by StringUtils.formatCoins and wrapped in "￥" and "元". Any other
 * status shows the server's "msg" as a toast.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;

import org.json.JSONObject;

class CoinsHandler extends Handler {

    final DetailActivity activity;

    CoinsHandler(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        String info = (String) message.obj;
        try {
            JSONObject json = new JSONObject(info);
            // The views are filled in order, and each getDouble throws if its key is missing or
            // not numeric. For example, if "lishi_coins" is absent, yue_coins and today_coins
            // already show new text while every later view keeps its old text.
            if (json.getInt("status") == 0) {
                TextView yueCoins = activity.findViewById(R.id.yue_coins);
                yueCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("yue_coins")) + "元");

                TextView todayCoins = activity.findViewById(R.id.today_coins);
                todayCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("today_coins")) + "元");

                TextView lishiCoins = activity.findViewById(R.id.lishi_coins);
                lishiCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("lishi_coins")) + "元");

                TextView datiCoins = activity.findViewById(R.id.dati_coins);
                datiCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("dati_coins")) + "元");
                TextView taskCoins = activity.findViewById(R.id.task_coins);
                taskCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("task_coins")) + "元");
                TextView leftCoins = activity.findViewById(R.id.left_coins);
                leftCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("left_coins")) + "元");
                TextView rightCoins = activity.findViewById(R.id.right_coins);
                rightCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("right_coins")) + "元");
                TextView yaoqingCoins = activity.findViewById(R.id.yaoqing_coins);
                yaoqingCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("yaoqing_coins")) + "元");

                TextView friendCoins = activity.findViewById(R.id.friend_coins);
                friendCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("friend_coins")) + "元");
                TextView regCoins = activity.findViewById(R.id.reg_coins);
                regCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("reg_coins")) + "元");
                TextView huodongCoins = activity.findViewById(R.id.huodong_coins);
                huodongCoins.setText("￥" + StringUtils.formatCoins((float) json.getDouble("huodong_coins")) + "元");

            } else {
                String msg = json.getString("msg");
                UiUtils.showToast(activity.activity, msg);
            }
        } catch (Exception e) {
            // Parse errors and missing keys are logged, and then the raw reply is shown as a
            // toast. A body that is not JSON therefore appears to the user as it was received.
            LogUtil.log(getClass(), "Exception | errmsg=" + e.getMessage());

            UiUtils.showToast(activity.activity, info);
        }
    }
}
