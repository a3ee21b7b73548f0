/*
 * Lock screen that shows one randomly chosen ad or app record over a clock. onCreate inflates the
 * lock layout, attaches it to the LockScreenManager singleton and shows it. initViews then binds
 * child views from that inflated view, starts the clock with a time broadcast receiver, picks a
 * record and checks location. The chosen record lives in currentItem, which openCurrentItem and
 * openItemDetail act on. onDestroy releases the manager, clears the static instance and
 * unregisters the receiver.
 */
package com.nortaren.android.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.ImageLoader;
import com.nortaren.android.image.LocationHelper;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.LockScreenManager;
import com.nortaren.android.widget.MessageInfoFactory;
import com.nortaren.android.widget.MessageInfoFactory.MessageInfo;
import com.nortaren.android.widget.SliderRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LockScreenActivity extends BaseActivity {
	
	protected LockScreenManager lockScreenManager;
	protected View lockScreenView;
	
	/**
	 * Set only after the manager has the view, and cleared in releaseLockScreen; getInstance
	 * returns null before that point and after destroy.
	 */
	private static LockScreenActivity instance = null;
	private ImageView backgroundImage;
	
	private TextView timeView, dateView, weekView;
	private TextView leftCoinsView;
	TextView rightCoinsView;
	
	private String dateParts[];
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE,MM月dd日,HH:mm");
	float rewardAmount = 0;
	
	public static LockScreenActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any setup failure is only logged, leaving whatever was already set up. No content view
		// is set on the activity itself; the layout lives in lockScreenView.
		try {
			super.onCreate(savedInstanceState);
			
			lockScreenView = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
			
			lockScreenManager = LockScreenManager.getInstance(getApplicationContext());
			lockScreenManager.attach(lockScreenView);
			
			instance = this;
			lockScreenManager.show();
			
			initViews();
		} catch (Exception ex) {
			LogUtil.log(getClass(), "onCreate exception, errmsg=" + ex.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			releaseLockScreen();
			
			// Throws if the receiver was never registered because setup failed; the catch keeps
			// onDestroy from crashing.
			unregisterReceiver(timeReceiver);
		} catch (Exception ex) {
			LogUtil.log(getClass(), "onDestroy exception, errmsg=" + ex.getMessage());
		}
	}
	
	/**
	 * Nulling the field means the manager is released at most once, even if this is called again.
	 */
	private void releaseLockScreen() {
		if (lockScreenManager != null) {
			lockScreenManager.release();
			lockScreenManager = null;
		}
		
		instance = null;
	}
	
	/**
	 * Searches the inflated lock layout, not the activity content, so it only works after onCreate
	 * has inflated it.
	 */
	public View findChildView(int resId) {
		return lockScreenView.findViewById(resId);
	}
	
	private void initViews() {
		backgroundImage = (ImageView) findChildView(R.id.lock_bg_ad);
		
		SliderRelativeLayout sliderLayout = (SliderRelativeLayout) findChildView(R.id.slider_layout);
		sliderLayout.setHandler(sliderHandler);

		timeView = (TextView) findChildView(R.id.lock_time);
		dateView = (TextView) findChildView(R.id.lock_date);
		weekView = (TextView) findChildView(R.id.lock_week);
		leftCoinsView = (TextView) findChildView(R.id.lock_left_coins);
		rightCoinsView = (TextView) findChildView(R.id.lock_right_coins);
		
		updateTime();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeReceiver, filter);

		showLockItemSafely();
		checkLocation();
	}
	
	private float randomReward() {
		// nextInt can be negative, so the remainder is -1, 0 or 1 and multiple is 0, 1 or 2. A 0
		// is raised to 1, leaving 0.01 or 0.02. For example, nextInt -7 gives -1, multiple 0,
		// corrected to 1. The result is also stored in rewardAmount.
		int multiple = 1 + new Random(System.currentTimeMillis()).nextInt() % 2;
		if (multiple <= 0)
			multiple = 1;
		rewardAmount = multiple * 0.01f;
		return rewardAmount;
	}
	
	/**
	 * Created by the field initializer, so the same object exists for both registerReceiver and
	 * unregisterReceiver.
	 */
	private final BroadcastReceiver timeReceiver = new LockScreenTimeReceiver(this);
	
	public void checkLocation() {
		try {
			// 10 * 60 * 1000 ms is ten minutes. The time is stamped right away, so any further
			// call within ten minutes does nothing.
			if (NetworkUtil.isNetworkAvailable(activity) &&
					System.currentTimeMillis() - userInfo.getLocationLastUpdate() > 10 * 60 * 1000) {
				LocationHelper.stop();
				userInfo.setLocationLastUpdate(System.currentTimeMillis());
			}
		} catch (Exception ex) {
			LogUtil.log(getClass(), "may_location exception, errmsg=" + ex.getMessage());
		}
	}
	
	private void showLockItemSafely() {
		try {
			showLockItem();
		} catch (Exception ex) {
			LogUtil.log(getClass(), "may_lockscreen exception, errmsg=" + ex.getMessage());
		}
	}
    
    final void updateTime() {
		Calendar rightNow = Calendar.getInstance();
		// Splitting on commas yields the weekday, the month-day text and HH:mm at indexes 0, 1 and
		// 2; the weekday name follows the default locale.
		dateParts = dateFormat.format(rightNow.getTime()).split(",");
		
		timeView.setText(dateParts[2]);
		dateView.setText(dateParts[1]);
		weekView.setText(dateParts[0]);
		
		dateParts = null;
	}
    
    final void requestSync() {
    	RedPacketHandler handler = new RedPacketHandler(this);
    	// Reads currentItem.id, so currentItem must be set or this throws.
    	int itemId = currentItem.id;
    	String uname = userInfo.getUname();
    	String password = userInfo.getPasswd();
    	new RightCoinsThread(this, uname, password, handler).start();
    }

    /**
     * Set by showLockItem to the accepted record, or null when none was accepted; null sends
     * openCurrentItem to the main screen.
     */
    private TaskInfo currentItem = null;

    final void openCurrentItem() {
    	if (currentItem == null)
    		UiUtils.gotoMain(activity);
    	else {
    		// appId -1 marks an ad record. An ad with only a link opens it in a web view and
    		// finishes. Any other ad shows the detail dialog and stays open. App records open
    		// LockscreenApp with the record id and finish.
    		if (currentItem.appId == -1) {
    			if (currentItem.adInfo.isEmpty() && currentItem.adPhone.isEmpty()
    					&& !currentItem.adLink.isEmpty()) {
	    			startActivity(new Intent(activity, LockscreenWeb.class).putExtra("url", currentItem.adLink));
					finish();
    			} else {
    				openItemDetail();
    			}
    		} else {
    			Intent intent = new Intent(activity, LockscreenApp.class);
	            intent.putExtra("from", "screen");
	            intent.putExtra("id", currentItem.id);
	            startActivity(intent);
	            finish();
    		}
    	}
    }

    // 显示默认锁屏背景，隐藏金币提示
	void showDefaultBackground() {
		backgroundImage.setImageResource(R.drawable.login_bg);
		rightCoinsView.setVisibility(View.INVISIBLE);
		leftCoinsView.setVisibility(View.INVISIBLE);
	}
	
    void showLockItem() {
    	try {
    		// Walks the shuffled records and stops at the first one accepted. An app record is
    		// deleted and skipped if its package is installed or already has a task for this user.
    		// App records are also rejected when due tasks reach the daily maximum, while ad
    		// records skip that check.
    		List<TaskInfo> appList = AppRecordDao.getInstance(activity).findByUname(userInfo.getUname());
	        if (appList == null || appList.isEmpty())
	        	showDefaultBackground();
	        else {
	        	Collections.shuffle(appList);
	            // Each pass takes the next item in random order; rejected items are deleted from
	            // the records and the next one is tried.
	            for (int i = 0; i < appList.size(); i++) {
	                currentItem = appList.get(i);
	                // detect whether the item is app
	                if (currentItem.appId != -1) {
	                    // check the item whether exist or not, if visit already, then discard
		                if (PackageUtils.isPackageInstalled(activity, currentItem.appPackage)) {
		                    AppRecordDao.getInstance(activity)
		                            .deleteByUnameAndId(userInfo.getUname(), currentItem.id);
		                    currentItem = null;
		                    continue;
		                } else {
		                    if (TaskDao.getInstance(activity).queryByUnameAndPackage(userInfo.getUname(), currentItem.appPackage) != null) {
		                        AppRecordDao.getInstance(activity)
		                                .deleteByUnameAndId(userInfo.getUname(), currentItem.id);
		                        currentItem = null;
		                        continue;
		                    }
		                }
	                }
	                
	                List taskRecords
	                    = TaskDao.getInstance(activity).queryDue(userInfo.getUname());
	                
	                // For example, with a daily maximum of 5 and 5 due tasks, an app record is
	                // deleted and the next one tried, but an ad record is still shown.
	                if (currentItem.appId == -1 || taskRecords.size() < userInfo.getMaxTodayTask() ) {
	                        ImageLoader.getInstance(activity)
								.display(backgroundImage, currentItem.localPath, R.drawable.login_bg);
	            			
	                        if (currentItem.coins > 0)
	                        	leftCoinsView.setText("+" + StringUtils.formatCoins(currentItem.coins));
	            			else
	            				leftCoinsView.setVisibility(View.INVISIBLE);
	                        
	                        // getRightCoins is compared with elapsed milliseconds, so it acts as
	                        // the minimum interval between bonus showings; the stamp below
	                        // restarts that interval.
	                        if (System.currentTimeMillis() - userInfo.getRightCoinsLast() > userInfo.getRightCoins()) {
	                        	rewardAmount = randomReward();
	                        	rightCoinsView.setVisibility(View.VISIBLE);
	                        	rightCoinsView.setText("+" + StringUtils.formatCoins(rewardAmount));
	                			userInfo.setRightCoinsLast(System.currentTimeMillis());
	                        } else {
	                        	rightCoinsView.setVisibility(View.INVISIBLE);
	                        }
	                        
			                break;
	                } else {
	                    // discard this item, next item
	                    AppRecordDao.getInstance(activity).deleteByUnameAndId
	                        (userInfo.getUname(), currentItem.id);
	                    currentItem = null;
	                    continue;
	                }
	            } //for
	            
	            // Each rejection nulls currentItem and each acceptance breaks, so null here means
	            // every record was rejected.
	            if (currentItem == null)
	            	showDefaultBackground();
	        }
		} catch (Exception ex) {
			LogUtil.log(getClass(), "show exception, errmsg=" + ex.getMessage());
			
			showDefaultBackground();
		}
    }
    
    /**
     * Handed to the slider layout in initViews; as a field initializer it exists before onCreate
     * runs.
     */
    Handler sliderHandler = new LockScreenHandler(this);
	
	public void openItemDetail() {
		// Dereferences currentItem, so it needs a selected record. The dialog is shown with the
		// application context and a callback that carries the info, phone and URL.
		MessageInfo messageInfo = MessageInfoFactory.buildInfo(currentItem.id, currentItem.adBrand,
				currentItem.adInfo, currentItem.adPhone, currentItem.adLink,
				currentItem.appId, currentItem.appPackage);

        String phoneNumber = messageInfo.phone, targetUrl = messageInfo.url;

        UiUtils.showAdDialog(getApplicationContext(), messageInfo.actionId,
        		messageInfo.title, messageInfo.content, messageInfo.phone,
        		messageInfo.url, new LockScreenActionCallback(this,
        		messageInfo, phoneNumber, targetUrl), true);
	}
    
}
