/*
 * Tests the withdrawal flow screen by screen, using helpers from AppTest. In these tests, logIn
 * sets the user's balance, launch starts an activity (optionally with an intent), nextStarted
 * gives the intent the screen just started or null, settle lets pending work finish, and toast
 * reads the last toast. Each screen's outgoing intent is fed into the next launch, so one test can
 * run from the balance screen through the amount and password screens to the success view.
 * Balances are checked on both the fake server and the local UserDao row, because the tests rely
 * on the two being able to differ.
 */
package com.nortaren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortaren.android.AppTest;
import com.nortaren.android.R;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.NetworkUtil;


import org.junit.Test;


/** J27 balance and withdrawal choices, J28 withdrawal (phone top-up, Q coins, Alipay), J29 history. */
public class WithdrawJobsTest extends AppTest {

    @Test
    public void phoneTopUpFromTheBalanceScreenToTheSuccessPage() throws Exception {
        logIn(100);
        TixianMain main = launch(TixianMain.class);
        // logIn(100) shows here as two decimals after the currency sign.
        assertEquals("￥ 100.00", text(main, R.id.home_dangqianyue_money));
        main.findViewById(R.id.tixian_phone_linearLayout).performClick();
        // This intent is kept because it launches the next screen; the qb and alipay clicks that
        // follow only check the type extra they carry.
        Intent toFirst = nextStarted();
        assertEquals("phone", toFirst.getStringExtra("tixian_type"));
        main.findViewById(R.id.tixian_qb_linearLayout).performClick();
        assertEquals("qb", nextStarted().getStringExtra("tixian_type"));
        main.findViewById(R.id.tixian_alipay_linearLayout).performClick();
        assertEquals("alipay", nextStarted().getStringExtra("tixian_type"));

        TixianSaveFirst first = launch(TixianSaveFirst.class, toFirst);
        RadioGroup amounts = first.findViewById(R.id.radioGroup);
        // The \s+ allows any spacing between the amount and the stock; option 1 is 50 with 20 in
        // stock.
        assertTrue(option(first, 1).getText().toString().matches("50元\\s+库存20件"));
        assertTrue(option(first, 4).getText().toString().matches("500元\\s+库存0件"));
        // Option 4 has a stock of 0, so it must not be clickable.
        assertFalse(amounts.getChildAt(4).isClickable());
        // Index 1 picks the 50 option, and null leaves the name field empty, because only alipay
        // uses it.
        Intent toSecond = submitFirst(first, "13912345678", null, 1);
        assertEquals("13912345678", toSecond.getStringExtra("phone_number"));
        assertEquals("50", toSecond.getStringExtra("phone_huafei"));

        TixianSaveSecond second = launch(TixianSaveSecond.class, toSecond);
        // The number is shown grouped 3-4-4.
        assertEquals("139-1234-5678", text(second, R.id.tixian_save_zhanghao_right));
        ((EditText) second.findViewById(R.id.findpwd_yzm)).setText("wrong1");
        second.findViewById(R.id.tixian_save_btn).performClick();
        assertEquals("哎呀，密码错啦～", toast());
        // A wrong password must leave the server balance at 100.
        assertEquals(100, server.coins(PHONE), 0.001);

        ((EditText) second.findViewById(R.id.findpwd_yzm)).setText(PASSWORD);
        second.findViewById(R.id.tixian_save_btn).performClick();
        // The withdrawal's result is only checked after pending work has been allowed to finish.
        settle();
        assertEquals("提现成功", text(second, R.id.tixian_title));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tixian_ok_layout).getVisibility());
        // 100 − 50 leaves 50, on the server and in the local row alike.
        assertEquals(50, server.coins(PHONE), 0.001);
        assertEquals(50, UserDao.getInstance(app).queryByUname(PHONE).coins, 0.001);
        // The same button becomes the return-home button on success.
        Button home = second.findViewById(R.id.tixian_save_btn);
        assertEquals("返回首页", home.getText().toString());
        home.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachFirstScreenCheckShowsItsMessageAndTheBalanceBoundsTheAmount() throws Exception {
        // With a balance of 50, option 2 is over the balance and option 1 (50) is exactly equal to
        // it, which is allowed.
        logIn(50);
        TixianSaveFirst phone = first("phone", "50.00");
        // Ten digits fails the phone format check.
        assertEquals(null, submitFirst(phone, "1391234567", null, 0));
        assertEquals("手机号码格式错误", toast());
        // An amount of -1 clears the selection.
        assertEquals(null, submitFirst(phone, "13912345678", null, -1));
        assertEquals("请选择话费金额", toast());
        assertEquals(null, submitFirst(phone, "13912345678", null, 2));
        assertEquals("余额不足^-^", toast());
        assertEquals("50", submitFirst(phone, "13912345678", null, 1).getStringExtra("phone_huafei"));

        TixianSaveFirst qb = first("qb", "50.00");
        // A leading zero is refused.
        assertEquals(null, submitFirst(qb, "01234567", null, 0));
        assertEquals("QQ号码格式错误", toast());
        // Four digits is too short; five is accepted below.
        assertEquals(null, submitFirst(qb, "1234", null, 0));
        assertEquals("QQ号码格式错误", toast());
        assertEquals(null, submitFirst(qb, "12345", null, -1));
        assertEquals("请选择需要兑换的Q币金额", toast());
        assertEquals(null, submitFirst(qb, "12345", null, 2));
        assertEquals("余额不足^-^", toast());
        assertEquals("12345", submitFirst(qb, "12345", null, 0).getStringExtra("qq_haoma"));

        TixianSaveFirst alipay = first("alipay", "50.00");
        // An account that is neither a phone number nor an email address is refused.
        assertEquals(null, submitFirst(alipay, "zhang.san", "张三", 0));
        assertEquals("支付宝账号应为手机或邮箱", toast());
        // One Chinese character is too few, and Latin letters are refused outright.
        assertEquals(null, submitFirst(alipay, "zhang@example.com", "张", 0));
        assertEquals("真实姓名只支持2-4个汉字", toast());
        assertEquals(null, submitFirst(alipay, "zhang@example.com", "Zhang", 0));
        assertEquals("真实姓名只支持2-4个汉字", toast());
        assertEquals(null, submitFirst(alipay, "zhang@example.com", "张三", -1));
        assertEquals("请选择支付宝提现金额", toast());
        // The balance check is reached with a phone-number account as well.
        assertEquals(null, submitFirst(alipay, "13912345678", "张三", 2));
        assertEquals("余额不足^-^", toast());
        assertEquals("zhang@example.com", submitFirst(alipay, "zhang@example.com", "张三", 1).getStringExtra("alipay_number"));
        // Alipay also accepts a phone number as the account.
        Intent byPhone = submitFirst(alipay, "13912345678", "张三", 0);
        assertEquals("13912345678", byPhone.getStringExtra("alipay_number"));
        assertEquals("张三", byPhone.getStringExtra("true_name"));
    }

    @Test
    public void theServerRefusesMoreThanItsBalanceAndNothingIsDeducted() throws Exception {
        logIn(100);
        // A direct withdrawal of 50 on the server brings its balance to 50 while the local row
        // stays at 100, so the app's view of the balance is out of date.
        callServer("tixian", "phone", PHONE, "passwd", NetworkUtil.md5(PASSWORD), "type", "alipay", "account", "a@example.com", "true_name", "张三", "coins", "50");
        // Asking for 100 Q coins starts at the second screen, which skips the first screen's
        // balance check.
        Intent stale = new Intent(app, TixianSaveSecond.class).putExtra("tixian_type", "qb")
                .putExtra("qq_haoma", "12345").putExtra("qb_jine", "100");
        TixianSaveSecond second = launch(TixianSaveSecond.class, stale);
        ((EditText) second.findViewById(R.id.findpwd_yzm)).setText(PASSWORD);
        second.findViewById(R.id.tixian_save_btn).performClick();
        settle();
        assertEquals("余额不足", toast());
        assertEquals(50, server.coins(PHONE), 0.001);
        // The refusal leaves the server at 50 and the local row still at 100.
        assertEquals(100, UserDao.getInstance(app).queryByUname(PHONE).coins, 0.001);
        assertEquals(View.GONE, second.findViewById(R.id.tixian_ok_layout).getVisibility());
    }

    @Test
    public void historyPagesTenAtATime() throws Exception {
        // 400 covers 12 withdrawals of 30 (360).
        logIn(400);
        for (int i = 1; i <= 12; i++) {
            // A different account for each withdrawal lets the rows be told apart.
            callServer("tixian", "phone", PHONE, "passwd", NetworkUtil.md5(PASSWORD), "type", "alipay", "account", "user" + i + "@example.com", "true_name", "张三", "coins", "30");
        }
        TixianLog log = launch(TixianLog.class);
        ListView list = log.findViewById(R.id.listview);
        // The first page holds 10 of the 12 rows.
        assertEquals(10, rows(list).getCount());
        // Row 0 is the newest withdrawal, user12.
        View newest = rows(list).getView(0, null, list);
        assertEquals("对方账户：user12@example.com", ((TextView) newest.findViewById(R.id.log_item_account)).getText().toString());
        assertEquals("￥30", ((TextView) newest.findViewById(R.id.log_item_money)).getText().toString());
        Button more = log.findViewById(R.id.more_btn_hongyuan);
        assertEquals("更多+", more.getText().toString());

        more.performClick();
        settle();
        // The second page adds the last 2 rows, and the button then says nothing is left.
        assertEquals(12, rows(list).getCount());
        assertEquals("没有了^-^", ((Button) log.findViewById(R.id.more_btn_hongyuan)).getText().toString());
    }

    /**
     * Opens the first screen directly with a type and balance, skipping TixianMain.
     */
    private TixianSaveFirst first(String type, String coins) throws Exception {
        return launch(TixianSaveFirst.class, new Intent(app, TixianSaveFirst.class)
                .putExtra("tixian_type", type).putExtra("coins", coins));
    }

    /**
     * The option index is the child's position in the RadioGroup.
     */
    private static RadioButton option(TixianSaveFirst first, int index) {
        return (RadioButton) ((RadioGroup) first.findViewById(R.id.radioGroup)).getChildAt(index);
    }

    /** Types the account (and name), picks the amount (-1 none) and presses next: the next screen's intent, or null. */
    private Intent submitFirst(TixianSaveFirst first, String account, String name, int amount) {
        ((EditText) first.findViewById(R.id.user_home_phone)).setText(account);
        // Only the alipay screen needs a name.
        if (name != null) {
            ((EditText) first.findViewById(R.id.tixian_true_name)).setText(name);
        }
        RadioGroup amounts = first.findViewById(R.id.radioGroup);
        // The same activity is reused across calls, so -1 clears any earlier choice rather than
        // keeping it.
        if (amount < 0) {
            amounts.clearCheck();
        } else {
            option(first, amount).performClick();
        }
        Button next = first.findViewById(R.id.next_btn);
        // The button stays clickable even for invalid input, so a refusal shows up as a toast and
        // no started intent.
        assertTrue(next.isClickable());
        next.performClick();
        // Gives null when a check fails and no screen was started.
        return nextStarted();
    }
}
