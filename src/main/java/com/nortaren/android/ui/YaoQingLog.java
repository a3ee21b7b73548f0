/*
 * Paged list of invite records. onCreate shows a loading view and starts LoadLogTask for page 1
 * with size 10. In the background the task posts phone, password and paging through
 * ApiClient.getInviteLog, parses total_coins and the detail array into LogItem objects, and
 * returns ok or a message. On the UI thread it toasts any message, or sets the total, rebuilds the
 * more footer, appends the page to the activity's list and sets a new adapter over it.
 */
package com.nortaren.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请记录
 */
public class YaoQingLog extends BaseActivity
{
	//记录列表
	private List logItems = new ArrayList();
	
	/**
	 * Replaced by a new adapter on every successful page load.
	 */
	private LogAdapter adapter = null;
	
	/**
	 * Written by the background task and read in showResult on the UI thread.
	 */
	private float totalCoins = 0;
	
	private ListView listView;
	
	Button moreButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.yaoqing_log);
		
		loadFirstPage();
	}
	
	public void close(View v) {
		finish();
	}
	
	private View loadingContainer;
	private void loadFirstPage()
	{
		loadingContainer = findViewById(R.id.needRemoveProgressBarParentLayout);
		loadingContainer.setVisibility(View.VISIBLE);
		
		listView = findViewById(R.id.listview);
		listView.setVisibility(View.GONE);
		
		loadPage(1,10);
	}
	
	final void loadPage(int pageNumber, int pageSize) {
		// The two ints are boxed into an Object array, which fetchLogs unpacks by position.
		Object[] arg = {pageNumber,pageSize};
		new LoadLogTask().execute(arg);
	}
	
	/**
	 * 加载记录
	 */
	class LoadLogTask extends AsyncTask
	{
		final YaoQingLog owner = YaoQingLog.this;
		int pageNumber;

		int pageSize;

		/**
		 * Holds only this page's records; showResult appends them to the activity's list.
		 */
		List logItems = new ArrayList();

		@Override
		protected Object doInBackground(Object[] arg)
		{
			return fetchLogs(arg);
		}

		@Override
		protected void onPostExecute(Object obj)
		{
			showResult((String) obj);
		}

		protected String fetchLogs(Object... arg)
		{
			pageNumber = (Integer) arg[0];
			pageSize = (Integer) arg[1];

			// post数据
			HashMap params = new HashMap();
			params.put("phone", userInfo.getUname());
			params.put("passwd", userInfo.getPasswd());
			params.put("now_page", String.valueOf(pageNumber));
			params.put("page_size", String.valueOf(pageSize));
			String resp = ApiClient.getInviteLog(activity, params);

			// 解析失败时返回原始响应
			String result = resp;
			try
			{
				JSONObject root = new JSONObject(resp);
				int status = root.getInt("status");
				if (status == 0)
				{
					// The total is stored before the detail loop, so a bad detail entry leaves the
					// total updated while result stays the raw response.
					totalCoins = (float) root.getDouble("total_coins");

					JSONArray logs = root.getJSONArray("detail");
					for (int len = logs.length(), i = 0; i < len; i++)
					{
						JSONObject log = logs.getJSONObject(i);
						
						LogItem logItem = new LogItem();
						logItem.phone = log.getString("phone");
						logItem.coins = (float)log.getDouble("coins");
						logItems.add(logItem);
					}

					result = "ok";
				}
				else
				{
					result = root.getString("msg");
				}
			}
			catch (Exception e)
			{
				LogUtil.log(getClass(), "Exception | errmsg=" + e.getMessage());
			}

			return result;
		}

		protected void showResult(String result)
		{
			loadingContainer.setVisibility(View.GONE);
			
			// Anything but ok, including a raw response after a parse error, is toasted and the
			// list is not updated.
			if (!result.equals("ok"))
			{
				UiUtils.showToast(activity, result);
				return;
			}
			
			TextView totalCoinsText = findViewById(R.id.task_total_coins);
			totalCoinsText.setText("￥" + StringUtils.formatCoins(totalCoins));
			
			// The old footer is removed before a new one is inflated, so the list holds one more
			// button at a time.
			if(footerView != null) {
				listView.removeFooterView(footerView);
			}
			
			listView.setVisibility(View.VISIBLE);
			
			// 更多+
			footerView = getLayoutInflater().inflate(R.layout.include_more_btn, listView, false);
			moreButton = footerView.findViewById(R.id.more_btn_hongyuan);
			loadingView = footerView.findViewById(R.id.content_loading_ProgressBar);
			loadingView.setVisibility(View.GONE);
			
			moreButton.setText("更多+");
			listView.addFooterView(footerView);
			
			if (logItems.isEmpty())
			{
				moreButton.setText("没有了^-^");
				moreButton.setClickable(false);
			}
			
			moreButton.setOnClickListener(new LogPageClickListener(this));
			
			adapter = new LogAdapter(activity);
			
			YaoQingLog.this.logItems.addAll(logItems);
			
			adapter.setItems(YaoQingLog.this.logItems);
			listView.setAdapter(adapter);
			
			// A short page, such as 7 records when pageSize is 10, marks the end and disables the
			// button.
			if (logItems.size() < pageSize)
			{
				moreButton.setText("没有了^-^");
				moreButton.setClickable(false);
			}
		}

	}
	
	View loadingView;

	View footerView = null;

	class LogItem
	{
		String phone;

		float coins;

	}
	
	class LogAdapter extends BaseAdapter
	{
		private List items;

		private Context context;

		private final LayoutInflater inflater;

		public LogAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public void setItems(List items)
		{
			this.items = items;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}

		@Override
		public int getCount()
		{
			// items must be set before the list queries the count; showResult calls setItems
			// before setAdapter.
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on each call without reusing convertView, and it reads the
			// activity's logItems, the same list passed to setItems.
			View itemView = inflater.inflate(R.layout.yaoqing_log_item, null);
			
			LogItem item = (LogItem) logItems.get(position);
			
			TextView left = itemView
					.findViewById(R.id.firend_money_log_left);
			TextView right = itemView
					.findViewById(R.id.firend_money_log_right);
			
			left.setText(item.phone);
			
			right.setText("￥ " + StringUtils.formatCoins(item.coins));
			
			return itemView;
		}
		
	}
}
