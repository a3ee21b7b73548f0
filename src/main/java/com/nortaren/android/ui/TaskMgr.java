/*
 * Shows the user's task list in two tabs, today's and next, and a total of the listed tasks'
 * coins. Each tab click recolours the two labels, clears the shared tasks list and starts a fetch
 * thread paired with a handler, both given this activity. After the list is filled, refreshList
 * recomputes the total and redraws the rows. The from extra decides how the page leaves: with
 * "myinfo" it sits inside a parent TabActivity, whose tab bar is hidden while this page shows and
 * restored on close or back; with any other value it finishes.
 */
package com.nortaren.android.ui;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.image.ImageLoader;
import com.nortaren.android.image.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务页面
 */
public class TaskMgr extends BaseActivity {
	TextView todayTaskView, nextTaskView;
	View progressLayout;
	ListView listView;
	LinearLayout emptyLayout;
	TextView totalCoinsView;
	/**
	 * Raw list of TaskInfo shared by both tabs. Each load clears it, updateTotalCoins sums it, and
	 * TaskAdapter.getView reads it by position.
	 */
	List tasks = new ArrayList();
	/**
	 * refreshList calls notifyDataSetChanged on this, so it must be non-null before refreshList
	 * runs.
	 */
	TaskAdapter adapter = null;
	private float totalCoins = 0;
	/**
	 * Stays non-empty after onCreate, so the isEmpty checks in close, onResume and onKeyDown
	 * always pass and only the equals test decides.
	 */
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task);
		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			from = extras.getString("from");
		}
		// A missing or empty extra defaults to embedded mode. Only an explicit different value,
		// such as a launch from outside, makes close and back finish the activity.
		if (from == null || from.isEmpty()) {
			from = "myinfo";
		}
	}

	public void close(View view) {
		// In embedded mode the parent must be a TabActivity, or the cast throws. This switches to
		// tab 0 and shows the tab bar again that onResume hid.
		if (!StringUtils.isEmpty(from) && from.equals("myinfo")) {
			TabHost tabHost = ((TabActivity) this.getParent()).getTabHost();
			tabHost.setCurrentTab(0);
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
		} else {
			// 从外部点进来的
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
		// Hidden on every resume, so the bar stays hidden for as long as this page is in front.
		if (!StringUtils.isEmpty(from) && from.equals("myinfo")) {
			((TabActivity) this.getParent()).getTabHost().getTabWidget()
					.setVisibility(View.GONE);
		}
		// Runs on each resume, so returning to the page always resets to the loading state,
		// reloads today's tab and re-attaches the tab listeners.
		initViews();
	}

	private void initViews() {
		findViewById(R.id.left_back);
		todayTaskView = findViewById(R.id.today_task);
		nextTaskView = findViewById(R.id.next_task);
		totalCoinsView = findViewById(R.id.task_total_coins);
		progressLayout = findViewById(R.id.needRemoveProgressBarParentLayout);
		// Loading state: progress visible, list and empty layout hidden until the fetched data is
		// shown.
		progressLayout.setVisibility(View.VISIBLE);
		listView = findViewById(R.id.listview);
		listView.setVisibility(View.GONE);
		emptyLayout = findViewById(R.id.task_empty_layout);
		emptyLayout.setVisibility(View.GONE);

		selectTodayTab();

		todayTaskView.setOnClickListener(new TaskMgrFirstClickListener(this));
		nextTaskView.setOnClickListener(new TaskMgrSecondClickListener(this));
	}

	/**
	 * 支持点击返回键返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the first press of back in embedded mode and returns true. Held-key
		// repeats, other keys and external launches go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& !StringUtils.isEmpty(from) && from.equals("myinfo")) {
			TabHost tabHost = ((TabActivity) this.getParent()).getTabHost();
			tabHost.setCurrentTab(0);
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Today's label gets the highlight colour and next's the grey before loading starts.
	 * selectNextTab is the mirror image.
	 */
	void selectTodayTab() {
		todayTaskView.setTextColor(this.getResources().getColor(R.color.redbag));
		nextTaskView.setTextColor(this.getResources().getColor(
				R.color.dack_gray));
		loadTodayTasks();
	}

	void selectNextTab() {
		todayTaskView.setTextColor(this.getResources().getColor(
				R.color.dack_gray));
		nextTaskView.setTextColor(this.getResources().getColor(R.color.redbag));
		loadNextTasks();
	}

	// 添加长按监听事件
	final void setItemLongClickListener() {
		listView.setOnItemLongClickListener(new TaskDeleteLongClickListener(
				this));
	}

	/**
	 * Expected after tasks has been filled. When tasks is empty, the list is hidden and the empty
	 * layout shown; otherwise visibility is left as it is.
	 */
	void refreshList() {
		updateTotalCoins();
		adapter.notifyDataSetChanged();
		if (tasks.isEmpty()) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.task_empty_layout).setVisibility(View.VISIBLE);
		}
	}

	void updateTotalCoins() {
		totalCoins = 0;
		for (int i = 0; i < tasks.size(); i++) {
			// For example, tasks worth 0.5 and 1.2 give 1.7, which is shown as "￥" plus
			// StringUtils.formatCoins(1.7).
			totalCoins += ((TaskInfo) tasks.get(i)).coins;
		}
		totalCoinsView.setText("￥" + StringUtils.formatCoins(totalCoins));
	}

	private void loadTodayTasks() {
		// Clearing first keeps the other tab's entries out of the total and the rows while the new
		// fetch runs.
		tasks.clear();
		TaskListUpdateHandler taskListUpdateHandler = new TaskListUpdateHandler(
				TaskMgr.this);
		FetchTaskListThread thread = new FetchTaskListThread(TaskMgr.this,
				taskListUpdateHandler);
		thread.start();
	}

	private void loadNextTasks() {
		tasks.clear();
		TaskListRefreshHandler taskListRefreshHandler = new TaskListRefreshHandler(
				TaskMgr.this);
		FetchNextTaskListThread thread = new FetchNextTaskListThread(
				TaskMgr.this, taskListRefreshHandler);
		thread.start();
	}

	// 任务提交请求
	void submitTask(int idx, TaskInfo task) {
		// The handler gets both the row index and the task so the result can be tied back to the
		// row that was submitted.
		RedPacketResultHandler resultHandler = new RedPacketResultHandler(
				TaskMgr.this, task, idx);
		FetchTaskCoinsThread thread = new FetchTaskCoinsThread(TaskMgr.this,
				task, resultHandler);
		thread.start();
	}

	/**
	 * getCount uses the list passed to setItems, while getView reads TaskMgr.tasks by position, so
	 * setItems must receive that same list or positions will not match.
	 */
	class TaskAdapter extends BaseAdapter {
		final TaskMgr outer = TaskMgr.this;

		private Context context;
		private List items;
		private final LayoutInflater inflater;

		public TaskAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public void setItems(List items) {
			this.items = items;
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
			View v = inflater.inflate(R.layout.task_item, null);
			TaskInfo item = (TaskInfo) tasks.get(position);
			ImageView imageView = v.findViewById(R.id.task_logo);
			TextView nameView = v.findViewById(R.id.task_name);
			TextView coinsView = v.findViewById(R.id.task_coins);
			TextView sizeView = v.findViewById(R.id.task_size);
			// Brand name shortened with StringUtils.ellipsize to 8.
			nameView.setText(StringUtils.ellipsize(item.adBrand, 8));
			coinsView.setText("￥" + item.coins + "元");
			sizeView.setText("");

			String logoUrl = item.appLogoUrl;
			// Falls back to picUrl when appLogoUrl is null or empty.
			if (logoUrl == null || logoUrl.isEmpty()) {
				logoUrl = item.picUrl;
			}

			Button taskBtn = v.findViewById(R.id.task_btn);
			// App tasks need both appId and appStep to be non-negative. For example, appId 3 with
			// appStep -1 and huodongId 2 takes the second branch. When neither branch matches, the
			// row keeps the layout defaults with empty size text and no button listener.
			if (item.appId >= 0 && item.appStep >= 0) {
				ImageLoader.getInstance(activity).displayWithSize(imageView,
						logoUrl, R.drawable.logo, 72, 72);

				taskBtn.setText("查看任务");
				sizeView.setText(item.appSize);
				taskBtn.setOnClickListener(new TaskLockscreenClickListener(
						this, item));
			} else if (item.huodongId >= 0) {
				// 今日头条任务
				ImageLoader.getInstance(activity).displayWithSize(imageView,
						"", R.drawable.toutiao, 72, 72);

				taskBtn.setText("领取");
				sizeView.setText(item.adInfo);
				taskBtn.setOnClickListener(new TaskItemClickListener(this,
						position, item));
			}

			return v;
		}

	}

}
