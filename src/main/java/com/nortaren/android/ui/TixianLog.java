/*
 * Shows the withdrawal log one page at a time. loadPage starts a LogLoadTask. Its background step
 * posts the stored credentials and the page numbers through ApiClient.fetchTixianLog and parses
 * the JSON into LogItems. On the UI thread, the result either becomes a toast or is appended to
 * the shared items list, and the "more" footer is rebuilt. The footer button, through
 * TixianPageNextClickListener, asks for the next page, until a page comes back empty or short.
 */
package com.nortaren.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录列表页面
 */
public class TixianLog extends BaseActivity {

	private View loadingLayout;
	private ListView listView;
	/**
	 * Holds the entries of every page loaded so far. LogAdapter reads it directly.
	 */
	private List items = new ArrayList();
	private LogAdapter adapter = null;
	View progressBar;
	Button moreButton;
	/**
	 * The current footer. It is replaced on each successful load, so at most one is attached.
	 */
	View footerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_log);
		showInitialLoading();
	}

	public void close(View view) {
		finish();
	}

	private void showInitialLoading() {
		loadingLayout = findViewById(R.id.needRemoveProgressBarParentLayout);
		loadingLayout.setVisibility(View.VISIBLE);
		listView = findViewById(R.id.listview);
		listView.setVisibility(View.GONE);

		// The first request is page 1 with 10 rows.
		loadPage(1, 10); // 默认10条数据
	}

	final void loadPage(int pageNow, int pageSize) {
		// Boxed into an Object array because the raw AsyncTask passes parameters that way.
		// requestLog casts both back to Integer.
		Object[] params = new Object[2];
		params[0] = pageNow;
		params[1] = pageSize;
		new LogLoadTask().execute(params);
	}

	class LogItem {
		String type, money, postTime, account, status, trueName;
	}

	class LogLoadTask extends AsyncTask {
		final TixianLog outer = TixianLog.this;

		int pageNow, pageSize;
		/**
		 * Only this page's entries. They are merged into items only when the result is "ok".
		 */
		List logItems = new ArrayList();

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs off the UI thread and returns "ok" or a message to show.
			return requestLog(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		protected String requestLog(final Object... params) {
			pageNow = (Integer) params[0];
			pageSize = (Integer) params[1];
			final Map<String, String> dataMap = new HashMap();
			dataMap.put("phone", userInfo.getUname());
			dataMap.put("passwd", userInfo.getPasswd());
			dataMap.put("now_page", String.valueOf(pageNow));
			dataMap.put("page_size", String.valueOf(pageSize));
			String json = ApiClient.fetchTixianLog(activity, dataMap);
			// Starts as the raw response, so if parsing throws before success is reached, that raw
			// text is what gets toasted. Any partial logItems are then ignored.
			String errmsg = json;
			try {
				JSONObject data = new JSONObject(json);
				// Status 0 means the rows are in detail; otherwise msg is shown. getString throws
				// when any listed key is missing, which sends the whole page to the error path.
				if (data.getInt("status") == 0) {
					JSONArray detail = data.getJSONArray("detail");
					for (int i = 0; i < detail.length(); i++) {
						JSONObject item = detail.getJSONObject(i);
						LogItem logItem = new LogItem();
						logItem.type = item.getString("type");
						logItem.money = item.getString("money");
						logItem.postTime = item.getString("post_time");
						logItem.account = item.getString("account");
						logItem.status = item.getString("status");
						logItem.trueName = item.getString("true_name");
						logItems.add(logItem);
					}
					errmsg = "ok";
				} else {
					errmsg = data.getString("msg");
				}
			} catch (Exception e) {
				LogUtil.log(this.getClass(), "Exception | errmsg="
						+ e.getMessage());
			}
			return errmsg;
		}

		protected void showResult(String errmsg) {
			// The loading layout is hidden whether the load succeeded or not.
			loadingLayout.setVisibility(View.GONE);
			if (!errmsg.equals("ok")) {
				UiUtils.showToast(activity, errmsg);
			} else {
				// The old footer is removed first so repeated loads do not stack "more" buttons.
				if (footerView != null) {
					listView.removeFooterView(footerView);
				}
				listView.setVisibility(View.VISIBLE);
				footerView = getLayoutInflater().inflate(
						R.layout.include_more_btn, listView, false);
				moreButton = footerView
						.findViewById(R.id.more_btn_hongyuan);
				progressBar = footerView
						.findViewById(R.id.content_loading_ProgressBar);
				progressBar.setVisibility(View.GONE);
				moreButton.setText("更多+");
				listView.addFooterView(footerView);
				// An empty page disables the button and sets the end text without attaching a
				// listener.
				if (logItems.isEmpty()) {
					moreButton.setText("没有了^-^");
					moreButton.setClickable(false);
				} else {
					moreButton
							.setOnClickListener(new TixianPageNextClickListener(
									this));
					// The adapter is created and bound to items on the first non-empty page only.
					if (adapter == null) {
						adapter = new LogAdapter(activity);
						adapter.setItems(items);
						listView.setAdapter(adapter);
					}
					items.addAll(logItems);
					adapter.notifyDataSetChanged();
					// 查到的条数小于每页条数，则认为没有更多了
					if (logItems.size() < pageSize) {
						moreButton.setText("没有了^-^");
						moreButton.setClickable(false);
					}
				}
			}
		}

	}

	/**
	 * getView reads TixianLog.items by position; setItems is given the same list.
	 */
	class LogAdapter extends BaseAdapter {

		private Context context;
		private List items;
		private final LayoutInflater inflater;

		public LogAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public void setItems(List items) {
			this.items = items;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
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
			View v = inflater.inflate(R.layout.tixian_log_item, null);
			LogItem item = (LogItem) TixianLog.this.items.get(position);
			TextView statusView = v
					.findViewById(R.id.log_item_status);
			TextView typeView = v.findViewById(R.id.log_item_type);
			TextView moneyView = v.findViewById(R.id.log_item_money);
			TextView trueNameView = v
					.findViewById(R.id.log_item_true_name);
			TextView accountView = v
					.findViewById(R.id.log_item_account);
			TextView postTimeView = v
					.findViewById(R.id.log_item_post_time);
			statusView.setText(item.status);
			// The type is passed through Html.fromHtml inside big tags to enlarge it, so any
			// markup in the type text is interpreted too.
			typeView.setText(Html.fromHtml("<big>" + item.type + "</big>"));
			moneyView.setText("￥" + item.money);
			// The true-name line is hidden when the name is empty.
			if (!StringUtils.isEmpty(item.trueName)) {
				trueNameView.setText("真实姓名：" + item.trueName);
			} else {
				trueNameView.setVisibility(View.GONE);
			}
			accountView.setText("对方账户：" + item.account);
			postTimeView.setText("提现时间：" + item.postTime);
			TextView iconView = v.findViewById(R.id.log_item_icon);
			// The icon background changes only for the "成功" status; other statuses keep the layout
			// default.
			if (item.status.equals("成功")) {
				iconView.setBackgroundResource(R.drawable.yuan_lvse);
			}
			return v;
		}

	}

}
