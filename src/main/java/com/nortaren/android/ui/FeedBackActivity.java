/*
 * Feedback screen where the user types up to 300 characters and submits, above a list of earlier
 * messages. A TextWatcher keeps the remaining-count and n/300 labels current, and ButtonEnabler
 * ties the submit button to the text field. Submitting checks the trimmed text, then
 * SubmitFeedBackTask posts the phone, the stored password and the content. On status 0 it clears
 * the field and both lists and reloads page 1 through FeedBackListThread and FeedBackListHandler.
 * MessageAdapter renders the shared messages list.
 */
package com.nortaren.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.ButtonEnabler;
import com.nortaren.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    private TextView remainNumView;
    private final TextWatcher remainWatcher = new RemainCountWatcher();
    private EditText feedBackEdit;
    private TextView remainTongjiView;

    class RemainCountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the full text after each edit; for example, 120 characters shows 180 remaining
            // and 120/300.
            int txtNum = s.length();
            remainNumView.setText("还可以输入" + String.valueOf(300 - txtNum) + "字");
            remainTongjiView.setText(txtNum + "/300");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        feedBackEdit = findViewById(R.id.feed_back_txt);
        feedBackEdit.addTextChangedListener(remainWatcher);
        remainNumView = findViewById(R.id.remain_num);

        // The length filter caps typed or pasted input at 300 characters, so the watcher's
        // remaining count does not go below zero.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(300);
        feedBackEdit.setFilters(filters);

        remainTongjiView = findViewById(R.id.remain_num_tongji);

        findViewById(R.id.feed_back_return).setOnClickListener(new FeedBackReturnListener());
        Button button = findViewById(R.id.feed_back_button);
        button.setOnClickListener(new FeedBackSubmitListener());
        new ButtonEnabler(button, new EditText[]{feedBackEdit});

        emptyView = findViewById(R.id.no_record_text);
        messageList = findViewById(R.id.listview);
        adapter = new MessageAdapter();
        adapter.inflater = LayoutInflater.from(this);
        adapter.activity = this;
        // The adapter and this activity hold the same list object, so messages should be cleared
        // or filled rather than reassigned.
        adapter.setItems(messages);
        messageList.setAdapter(adapter);
    }


    /**
     * 获取我的消息列表
     *
     * @param page 第几页
     */
    private void loadMessages(int page, int pageSize) {
        // Each load creates a new handler and passes the page number, page size and handler to its
        // thread.
        FeedBackListHandler handler = new FeedBackListHandler(this);
        FeedBackListThread pageThread = new FeedBackListThread(this, page, pageSize, handler);
        pageThread.start();
    }

    /**
     * 提交反馈信息
     */
    private class SubmitFeedBackTask extends AsyncTask<Void, Integer, String> {

        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the UI thread before the request, and handleResult dismisses
            // it first, whatever the outcome.
            progressDialog = UiUtils.createLoadingDialog(activity, "提交中...");
            UiUtils.showDialog(progressDialog);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread and reads the field here; the content is sent untrimmed,
            // though the click already checked that the trimmed text is not empty.
            return postFeedBack(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String postFeedBack(Void... params) {
            String content = feedBackEdit.getText().toString();
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("phone", userInfo.getUname());
            requestMap.put("passwd", userInfo.getPasswd());
            requestMap.put("content", content);
            return ApiClient.submitFeedBack(activity, requestMap);
        }

        protected void handleResult(String res) {
            UiUtils.dismissDialog(progressDialog);
            try {
                // Status 0 means success. Any other status shows the server's msg, and a body that
                // is not JSON or lacks these fields is shown raw as a toast.
                JSONObject json = new JSONObject(res);
                int status = json.getInt("status");
                if (status == 0) {
                    Toast.makeText(FeedBackActivity.this, "提交成功，感谢反馈！",
                            Toast.LENGTH_SHORT).show();
                    feedBackEdit.setText("");
                    // Both lists are emptied so the reload of page 1 with 10 items starts from
                    // nothing.
                    messages.clear();
                    messageHistory.clear();
                    loadMessages(1, 10);
                } else {
                    String msg = json.getString("msg");
                    UiUtils.showToast(activity, msg);
                }
            } catch (Exception e) {
                UiUtils.showToast(activity, res);
            }
        }
    }

    class FeedBackSubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Trimming makes text of only spaces fail this check.
            String content = feedBackEdit.getText().toString().trim();
            if (StringUtils.isEmpty(content)) {
                Toast.makeText(FeedBackActivity.this, "请填写反馈内容",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            new SubmitFeedBackTask().execute();
        }

    }

    class FeedBackReturnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    class MessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        FeedBackActivity activity;

        public void setItems(List messages) {
            this.items = messages;
        }

        private List items;

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            // Reads the shared list, so setItems must run before the ListView asks for the count,
            // or items is null.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and reads the entry from activity.messages, the
            // same list as items; each entry must be a FeedBackMessage or the cast throws.
            View view = inflater.inflate(R.layout.msg_item, null);
            FeedBackMessage msg = (FeedBackMessage) activity.messages.get(position);
            TextView contentView = view.findViewById(R.id.action_content);
            TextView timeView = view.findViewById(R.id.action_time);
            TextView unameView = view.findViewById(R.id.nickname);
            contentView.setText(msg.content);
            timeView.setText(msg.time);
            // Only this one fixed nickname gets the redbag text color; other rows keep the
            // layout's color. A null nickname would throw here.
            if (msg.nickname.equals("赛红包")) {
                unameView.setTextColor(activity.getResources().getColor(R.color.redbag));
            }
            unameView.setText(msg.nickname);
            return view;
        }

    }

    class FeedBackMessage {
        // 反馈时间
        String time;
        // 发送方的昵称
        String nickname;
        // 反馈内容
        String content;
        // 消息的编号
        int id;
    }

    View emptyView;
    ListView messageList;
    List messages = new ArrayList();
    MessageAdapter adapter = null;
    List messageHistory = new ArrayList();
}
