package com.nortaren.android.account;

/**
 * One quiz question with its sponsor app, as kept in the question table (QuestionDao). One field
 * per column; picUrl and localPath have no column there (localPath is the downloaded media file)
 * and are copied into the task table when the sponsor app is downloaded.
 */
public class Question {

	public int id;
	public String uname;
	public String type;
	/**
	 * appId through appStep match TaskInfo's fields one for one, in the same order and types, so a
	 * task can be filled from a question field by field.
	 */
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
	public String url;
	public String article;
	public String question;
	public String optionA;
	public String optionB;
	public String optionC;
	public String optionD;
	public String answer;
	/**
	 * coins is a float, like TaskInfo.coins and User.coins.
	 */
	public float coins;
	public String qiangTime;
	public String datiTime;
	public String showTime;
	public String adBrand;
	public String adInfo;
	public String adPhone;
	public String adLink;
	public int status;
	public String picUrl;
	public String localPath;
}
