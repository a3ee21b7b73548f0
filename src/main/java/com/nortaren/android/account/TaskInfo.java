package com.nortaren.android.account;

/**
 * One app task or lock-screen page, as kept in the task and wallpaper tables (TaskDao,
 * AppRecordDao). One field per column; installTime and the openNTime fields hold yyyyMMdd days.
 */
public class TaskInfo {

	public int id;
	public String uname;
	public int appId;
	public int appByteSize;
	public String appPackage;
	public String appVersion;
	public String appSize;
	public String appLogoUrl;
	public String appDemand;
	public String appScreenshot1;
	public String appScreenshot2;
	public String appScreenshot3;
	public String appScreenshot4;
	public String appScreenshot5;
	public String appScreenshot6;
	public int time1;
	public float coins1;
	public int time2;
	public float coins2;
	public int time3;
	public float coins3;
	public int time7;
	public float coins7;
	public int appStep;
	public String picUrl;
	public String localPath;
	public float coins;
	public String adBrand;
	public String adInfo;
	public String adPhone;
	public String adLink;
	/**
	 * Unlike installTime and the openNTime fields, no format is set for downloadTime here.
	 */
	public String downloadTime;
	/**
	 * Days from StringUtils.getToday run from year to day in fixed width, so two of them compare
	 * correctly as plain strings.
	 */
	public String installTime;
	public String open1Time;
	public String open2Time;
	public String open3Time;
	public String open7Time;
	public int huodongId;
	public String huodongType;
	public int status;
}
