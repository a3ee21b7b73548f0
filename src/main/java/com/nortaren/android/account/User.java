package com.nortaren.android.account;

/**
 * The signed-in account as kept in the user table (UserDao). One field per column.
 */
public class User {

	public String uname;
	public String passwd;
	/**
	 * coins, todayCoins and allCoins are separate columns; this class derives none from the
	 * others.
	 */
	public float coins;
	public float todayCoins;
	public float allCoins;
	public int level;
	public int ranking;
	public int friendRanking;
	public String regSrc;
	public String nickname;
	public String gender;
	public String signature;
	public String headerImg;
	public int status;
}
