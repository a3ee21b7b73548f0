/*
 * Lets a logged-in user change their password. On submit, validateInput runs on the UI thread and
 * also stores MD5 hashes of the old and new passwords in fields. A loading dialog is then shown,
 * and a background thread sends the phone and both hashes through ApiClient.changePasswd. The raw
 * response goes to ChangePasswdHandler as message 0. ButtonEnabler ties the submit button's
 * enabled state to the three input fields.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.ButtonEnabler;
import com.nortaren.android.widget.LoadingDialog;
import com.nortaren.android.widget.MyEditText;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswd extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        oldPwdEdit = findViewById(R.id.old_pwd);
        newPwdEdit = findViewById(R.id.new_pwd);
        confirmPwdEdit = findViewById(R.id.con_new_pwd);

        Button submitButton = findViewById(R.id.change_submit);
        submitButton.setOnClickListener(new SubmitClickListener());
        new ButtonEnabler(submitButton, new EditText[]{oldPwdEdit,
                newPwdEdit, confirmPwdEdit});
    }

    /**
     * Shared with ChangePasswdRunnable, which posts the response string to it with what 0 and the
     * body in obj.
     */
    private final Handler handler = new ChangePasswdHandler(this);

    class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Validation also fills oldPasswd and newPasswd, so it must finish before the worker
            // thread reads them.
            if (!validateInput()) {
                return;
            }
            progressDialog = UiUtils.createLoadingDialog(activity, "修改中...");
            UiUtils.showDialog(progressDialog);
            new Thread(new ChangePasswdRunnable()).start();
        }

    }

    class ChangePasswdRunnable implements Runnable {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            // The stored user name is sent as the phone value.
            map.put("phone", userInfo.getUname());
            map.put("old_passwd", oldPasswd);
            map.put("new_passwd", newPasswd);
            String rsp = ApiClient.changePasswd(activity, map);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = rsp;
            handler.sendMessage(msg);
        }
    }

    private boolean validateInput() {
        String oldPasswd = oldPwdEdit.getText().toString();
        String newPasswd = newPwdEdit.getText().toString();
        String con_newPasswd = confirmPwdEdit.getText().toString();
        if (oldPasswd == null || "".equals(oldPasswd)) {
            Toast.makeText(this,
                    "原始密码不能为空", Toast.LENGTH_SHORT).show();
            oldPwdEdit.requestFocus();
            return false;
        }
        // Both new entries must be 6 to 16 characters long; for example, a 5-character new
        // password or a 17-character confirmation is rejected before the match check.
        if (newPasswd.length() < 6 || con_newPasswd.length() < 6 ||
                newPasswd.length() > 16 || con_newPasswd.length() > 16) {
            Toast.makeText(this, "正确的密码为(6-16位字母和数字)",
                    Toast.LENGTH_SHORT).show();
            newPwdEdit.requestFocus();

            return false;
        }

        if (!newPasswd.equals(con_newPasswd)) {
            Toast.makeText(this, "两次密码输入不一致",
                    Toast.LENGTH_SHORT).show();
            newPwdEdit.requestFocus();
            return false;
        }

        // The old entry is hashed and compared with the stored password, so userInfo has to hold
        // the MD5 form; typing the right password produces the same hash and passes.
        this.oldPasswd = oldPwdEdit.getText().toString();
        this.oldPasswd = NetworkUtil.md5(oldPasswd);

        // 旧密码不相同的情况
        if (!this.oldPasswd.equals(userInfo.getPasswd())) {
            Toast.makeText(this, "旧密码输入错误",
                    Toast.LENGTH_SHORT).show();
            oldPwdEdit.requestFocus();
            return false;
        }

        // newPasswd is set only after every check passes, and the worker sends this hashed value,
        // not the typed text.
        this.newPasswd = newPwdEdit.getText().toString();
        this.newPasswd = NetworkUtil.md5(newPasswd);
        return true;
    }

    private MyEditText oldPwdEdit;
    private MyEditText newPwdEdit;
    private MyEditText confirmPwdEdit;
    LoadingDialog progressDialog;
    String newPasswd;
    private String oldPasswd;

    // 返回按钮
    public void backButton(View v) {
        finish();
    }

}
