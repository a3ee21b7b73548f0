/*
 * Wraps one private SharedPreferences file, opened by name, with a typed getter and setter per
 * key. The keys cover account fields, push binding ids, location, timestamps and feature switches.
 * Every setter writes through the single Editor created in the constructor and calls commit() at
 * once, so each call is a synchronous disk write that readers see straight away. Getters fall back
 * to defaults when a key is absent: an empty string, zero, true for several switches, or fixed
 * numbers for the update gap, coins and daily task limit.
 */
package com.nortaren.android.mgr;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
	private SharedPreferences prefs;
	/**
	 * Reused by every setter instead of creating an editor per write. Each setter's commit()
	 * writes whatever has been put on this editor so far.
	 */
	private SharedPreferences.Editor editor;
	
	public UserPrefs(Context ctx, String prefsName) {
		prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public String getUname(){
		return prefs.getString("uname", "");
	}
	
	public void setUname(String uname){
		editor.putString("uname", uname).commit();
	}
	
	public String getPasswd(){
		return prefs.getString("passwd", "");
	}
	
	public void setPasswd(String passwd){
		editor.putString("passwd", passwd).commit();
	}
	
	public String getId3rd(){
		return prefs.getString("id3rd", "");
	}
	
	public void setId3rd(String id) {
		editor.putString("id3rd", id).commit();
	}
	
	public boolean isFirstLogin(){
		// Defaults to true, so a user with no stored value is treated as logging in for the first
		// time.
		return prefs.getBoolean("is_first_login", true);
	}
	
	public void setFirstLogin(boolean isFirstLogin){
		editor.putBoolean("is_first_login", isFirstLogin).commit();
	}
	
	public boolean isShowHand(){
		return prefs.getBoolean("is_show_hand", false);
	}
	
	public void setShowHand(boolean isShowHand){
		editor.putBoolean("is_show_hand", isShowHand).commit();
	}
	
	public String getAppid(){
		return prefs.getString("appid", "");
	}
	
	public void setAppid(String appid){
		editor.putString("appid", appid).commit();
	}
	
	public String getUserId(){
		return prefs.getString("userId", "");
	}
	
	public void setUserId(String userId){
		editor.putString("userId", userId).commit();
	}
	
	public String getChannelId(){
		return prefs.getString("channelId", "");
	}
	
	public void setChannelId(String channelId){
		editor.putString("channelId", channelId).commit();
	}
	
	public String getPushMsg(){
		return prefs.getString("push_msg", "");
	}
	
	public void setPushMsg(String pushMsg){
		editor.putString("push_msg", pushMsg).commit();
	}
	
	public long getLocationLastUpdate(){
		return prefs.getLong("location_last_update", 0);
	}
	
	public void setLocationLastUpdate(long lastUpdate){
		editor.putLong("location_last_update", lastUpdate).commit();
	}
	
	/**
	 * Write-only here: this class has no getter for the timestamp key.
	 */
	public void setTimestamp(String timestamp){
		editor.putString("timestamp", timestamp).commit();
	}
	
	/**
	 * SharedPreferences has no double type, so coordinates are stored as float. A value such as
	 * 116.404269 comes back widened from float and can differ in the last decimal places.
	 */
	public double getLongitude(){
		return prefs.getFloat("longitude", 0);
	}
	
	public void setLongitude(double longitude){
		editor.putFloat("longitude", (float)longitude).commit();
	}
	
	public double getLatitude(){
		return prefs.getFloat("latitude", 0);
	}
	
	public void setLatitude(double latitude){
		editor.putFloat("latitude", (float)latitude).commit();
	}
	
	public String getProvince(){
		return prefs.getString("province", "");
	}
	
	public void setProvince(String province){
		editor.putString("province", province).commit();
	}
	
	public String getCity(){
		return prefs.getString("city", "");
	}
	
	public void setCity(String city){
		editor.putString("city", city).commit();
	}
	
	public String getDistrict(){
		return prefs.getString("district", "");
	}
	
	public void setDistrict(String district){
		editor.putString("district", district).commit();
	}
	
	public String getStreet(){
		return prefs.getString("street", "");
	}
	
	public void setStreet(String street){
		editor.putString("street", street).commit();
	}
	
	public String getStreetNumber(){
		return prefs.getString("street_number", "");
	}
	
	public void setStreetNumber(String streetNumber){
		editor.putString("street_number", streetNumber).commit();
	}
	
	public String getAddr(){
		return prefs.getString("addr", "");
	}
	
	public void setAddr(String addr){
		editor.putString("addr", addr).commit();
	}
	
	public long getDatiLastShowrule(){
		return prefs.getLong("dati_last_showrule", 0);
	}
	
	public void setDatiLastShowrule(long lastShowrule){
		editor.putLong("dati_last_showrule", lastShowrule).commit();
	}
	
	/**
	 * Defaults to true, so the lock screen counts as enabled until it is turned off.
	 * MyApplication, LockScreenReceiver and OpenStartReceiver all read this flag before starting
	 * the lock screen.
	 */
	public boolean isLockScreenOn(){
		return prefs.getBoolean("lock_screen_on", true);
	}
	
	public void setLockScreenOn(boolean lockScreenOn){
		editor.putBoolean("lock_screen_on", lockScreenOn).commit();
	}
	
	public long getLockscreenLastUpdate(){
		return prefs.getLong("lockscreen_last_update", 0);
	}
	
	public void setLockscreenLastUpdate(long lastUpdate){
		editor.putLong("lockscreen_last_update", lastUpdate).commit();
	}
	
	public long getRightCoinsLast(){
		return prefs.getLong("right_coins_last", 0);
	}
	
	public void setRightCoinsLast(long lastGet){
		editor.putLong("right_coins_last", lastGet).commit();
	}
	
	public long getAppstartLast(){
		return prefs.getLong("appstart_last", 0);
	}
	
	public void setAppstartLast(long lastStart){
		editor.putLong("appstart_last", lastStart).commit();
	}
	
	/**
	 * Returns 120000 until setAppUpdateGap stores another value.
	 */
	public int getAppUpdateGap(){
		return prefs.getInt("app_update_gap", 120000);
	}
	
	public void setAppUpdateGap(int gap){
		editor.putInt("app_update_gap", gap).commit();
	}
	
	/**
	 * Returns 30000 until setRightCoins stores another value.
	 */
	public int getRightCoins(){
		return prefs.getInt("right_coins", 30000);
	}
	
	public void setRightCoins(int rightCoins){
		editor.putInt("right_coins", rightCoins).commit();
	}
	
	public int getMaxTodayTask(){
		return prefs.getInt("max_today_task", 5);
	}
	
	public void setMaxTodayTask(int max){
		editor.putInt("max_today_task", max).commit();
	}
	
	public boolean isPlayAudio(){
		return prefs.getBoolean("play_audio", true);
	}
	
	public void setPlayAudio(boolean isPlayAudio){
		editor.putBoolean("play_audio", isPlayAudio).commit();
	}
	
	public boolean isNotifyMsg(){
		return prefs.getBoolean("notify_msg", true);
	}
	
	public void setNotifyMsg(boolean isNotifyMsg){
		editor.putBoolean("notify_msg", isNotifyMsg).commit();
	}
	
	public String getYaoqingCode() {
		return prefs.getString("yaoqing_code", "");
	}
	
	public void setYaoqingCode(String code) {
		editor.putString("yaoqing_code", code).commit();
	}
	
	/**
	 * Stores null for the three account strings; putString with null removes the key, so later
	 * getters return their empty-string defaults. First-login is set to false, not back to its
	 * true default. Push ids, location and the other keys are kept. Each setter commits on its
	 * own, so this makes five separate writes.
	 */
	public void clearUserInfo(){
		setUname(null);
		setPasswd(null);
		setId3rd(null);
		setShowHand(false);
		setFirstLogin(false);
	}

	
	
}
