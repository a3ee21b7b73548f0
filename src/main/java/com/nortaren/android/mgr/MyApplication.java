/*
 * Sets up process-wide state when the app starts. It records itself as a static singleton, opens
 * the "user_info" preferences, asks LockScreenService to start (with lock_screen=on when that
 * preference is set) and initialises the Frontia library. Separately, createYaoQingImage writes a
 * drawable as a PNG into the app cache directory and returns its path.
 */
package com.nortaren.android.mgr;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.frontia.FrontiaApplication;
import com.nortaren.android.R;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StorageUtils;
import com.nortaren.android.service.LockScreenService;

import java.io.File;
import java.io.FileOutputStream;

public class MyApplication extends Application{
	/**
	 * Assigned in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static MyApplication instance;
	
	private UserPrefs userPrefs;
	
	
	
	public static MyApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		userPrefs = new UserPrefs(this, "user_info");
		
		initServices();
		
		LogUtil.log(getClass(), "onCreate leave");
	}
	
	private void initServices(){
		startLockScreenService();
		
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
	}
	
	private void startLockScreenService(){
		LogUtil.log(getClass(), "startLockScreenService enter.");
		
		Intent intent = new Intent();
		intent.setClass(this, LockScreenService.class);
		
		// The extra is only added when the lock screen is enabled. When it is off, the service
		// gets no lock_screen extra at all rather than a value of off.
		if( userPrefs.isLockScreenOn() ) {
			intent.putExtra("lock_screen", "on");
		}
		
		startService(intent);
	}
	
	/**
	 * 直接生成到缓存目录
	 */
	public String createYaoQingImage(){
		String filename = "";
		try {
			filename = StorageUtils.getAppCacheDir() + File.separator + "yaoqing_pic2.png";
			File f = new File(filename);
			
			// An existing file is reused as it is, so the drawable is decoded and written only
			// when the file is missing. Changing the drawable later does not refresh a copy
			// already in the cache.
			if( !f.exists() ) {
				f.createNewFile();
				Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.cat);
				FileOutputStream output = new FileOutputStream(f);
				// The quality argument of 100 has no effect for PNG, which is lossless.
				bp.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.flush();
				output.close();
			}
		} catch(Exception e) {
			LogUtil.log(MyApplication.class, "createYaoQingImage | exception, errmsg=" + e.getMessage());
			e.printStackTrace();
			// no empty or half-written image is left for the next call to return
			new File(filename).delete();
		}
		
		return filename;
	}
}
