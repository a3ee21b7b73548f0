/*
 * Represents one account obtained through a third-party login and turns each platform's profile
 * JSON into that account. A parse method takes the profile object plus the openId, access token
 * and relative lifetime from the login. It sets uniqueId to the platform label, an underscore and
 * the openId, and converts the lifetime to an absolute time through expiresAt. mergeInto then
 * copies fresh token and profile fields onto a stored record with the same uniqueId. fillUserMap
 * reads a stored record back through ThirdPartyUserDao and copies it into a request map.
 */
package com.nortaren.android.account;

import android.app.Activity;

import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPartyUser {

	/**
	 * These labels are both the uniqueId prefix and the stored type value, so changing one changes
	 * the ids that new logins produce, and they stop equalling ids already stored.
	 */
	public static String PLATFORM_SINA_WEIBO = "新浪微博";
	public static String PLATFORM_QQ = "QQ";
	public static String PLATFORM_WECHAT = "微信";

	/**
	 * Built as label, underscore, openId: for label L and openId abc the value is L_abc.
	 */
	public String uniqueId;
	public String uname;
	public String platform;
	public String openId;
	public String accessToken;
	/**
	 * Holds the absolute expiry in epoch milliseconds as a decimal string produced by expiresAt,
	 * or "0" when no lifetime was given.
	 */
	public String expiresIn;
	public String nickname;
	public String gender;
	public String signature;
	public String headerImg;
	/**
	 * Each parser sets this to 1.
	 */
	public int status;

	/**
	 * Keys written here match the third-party user table's column names; uname and status are not
	 * copied. The lookup runs before the null check, and a null map only skips the copying.
	 */
	public static void fillUserMap(HashMap map, Activity activity, String id3rd) {
		ThirdPartyUser tpu = ThirdPartyUserDao.getInstance(activity).queryByThirdId(id3rd);
		if (map != null) {
			map.put("id3rd", tpu.uniqueId);
			map.put("type", tpu.platform);
			map.put("openid", tpu.openId);
			map.put("access_token", tpu.accessToken);
			map.put("expires_in", tpu.expiresIn);
			map.put("nickname", tpu.nickname);
			map.put("gender", tpu.gender);
			map.put("signature", tpu.signature);
			map.put("header_img", tpu.headerImg);
		}
	}

	/**
	 * Every listed key is read with getString, which throws on an absent key, and the catch then
	 * returns the user with only the fields set up to that point. A missing nickname, for example,
	 * leaves gender and headerImg null.
	 */
	public static ThirdPartyUser parseQq(JSONObject json, String openId, String accessToken, String expiresIn) {
		ThirdPartyUser user = new ThirdPartyUser();
		try {
			user.uniqueId = PLATFORM_QQ + "_" + openId;
			user.uname = "";
			user.platform = PLATFORM_QQ;
			user.openId = openId;
			user.accessToken = accessToken;
			// A non-numeric lifetime makes expiresAt throw inside the try, so none of the profile
			// fields below get set.
			user.expiresIn = expiresAt(expiresIn);
			user.signature = "";
			user.status = 1;

			user.nickname = json.getString("nickname");

			String figureurl = json.getString("figureurl");
			String figureurl_1 = json.getString("figureurl_1");
			String figureurl_2 = json.getString("figureurl_2");
			String figureurl_qq_1 = json.getString("figureurl_qq_1");
			String figureurl_qq_2 = json.getString("figureurl_qq_2");
			user.gender = json.getString("gender");
			String is_yellow_vip = json.getString("is_yellow_vip");
			String vip = json.getString("vip");
			String yellow_vip_level = json.getString("yellow_vip_level");
			String level = json.getString("level");
			String is_yellow_year_vip = json.getString("is_yellow_year_vip");

			// Prefers figureurl_qq_2 and falls back to figureurl_qq_1 when that one is empty.
			if (StringUtils.isEmpty(figureurl_qq_2)) {
				user.headerImg = figureurl_qq_1;
			} else {
				user.headerImg = figureurl_qq_2;
			}

		} catch (Exception e) {
			LogUtil.log(ThirdPartyUser.class, "User3rd::parse exception, errmsg=" + e.getMessage());
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * The nickname comes from screen_name, the signature from description and the picture from
	 * avatar_large. Each key read below must be present, including the nested status object, or
	 * parsing stops at that key.
	 */
	public static ThirdPartyUser parseWeibo(JSONObject json, String openId, String accessToken, String expiresIn) {
		ThirdPartyUser user = new ThirdPartyUser();
		try {
			user.uniqueId = PLATFORM_SINA_WEIBO + "_" + openId;
			user.uname = "";
			user.platform = PLATFORM_SINA_WEIBO;
			user.openId = openId;
			user.accessToken = accessToken;
			user.expiresIn = expiresAt(expiresIn);
			user.status = 1;

			long id = json.getLong("id");
			String idstr = json.getString("idstr");
			user.nickname = json.getString("screen_name");
			String name = json.getString("name");
			int province = json.getInt("province");
			int city = json.getInt("city");
			String location = json.getString("location");
			user.signature = json.getString("description");
			String url = json.getString("url");
			String profile_image_url = json.getString("profile_image_url");
			String profile_url = json.getString("profile_url");
			String domain = json.getString("domain");
			String weihao = json.getString("weihao");
			user.gender = json.getString("gender");
			// m, f and n become localized labels, and any other value is kept exactly as received.
			if (user.gender.equals("m")) {
				user.gender = "男";
			} else if (user.gender.equals("f")) {
				user.gender = "女";
			} else if (user.gender.equals("n")) {
				user.gender = "未知";
			}
			int followers_count = json.getInt("followers_count");
			int friends_count = json.getInt("friends_count");
			int statuses_count = json.getInt("statuses_count");
			int favourites_count = json.getInt("favourites_count");
			String created_at = json.getString("created_at");
			boolean following = json.getBoolean("following");
			boolean allow_all_act_msg = json.getBoolean("allow_all_act_msg");
			boolean geo_enabled = json.getBoolean("geo_enabled");
			boolean verified = json.getBoolean("verified");
			String status = json.getJSONObject("status").toString();
			boolean allow_all_comment = json.getBoolean("allow_all_comment");
			user.headerImg = json.getString("avatar_large");
			String verified_reason = json.getString("verified_reason");
			boolean follow_me = json.getBoolean("follow_me");
			int online_status = json.getInt("online_status");
			int bi_followers_count = json.getInt("bi_followers_count");
			String lang = json.getString("lang");
		} catch (Exception e) {
			LogUtil.log(ThirdPartyUser.class, "User3rd::parse exception, errmsg=" + e.getMessage());
			e.printStackTrace();
		}

		return user;
	}

	public static ThirdPartyUser parseWechat(JSONObject json, String openId, String accessToken, String expiresIn) {
		ThirdPartyUser user = new ThirdPartyUser();
		try {
			user.uniqueId = PLATFORM_WECHAT + "_" + openId;
			user.uname = "";
			user.platform = PLATFORM_WECHAT;
			user.openId = openId;
			user.accessToken = accessToken;
			user.expiresIn = expiresAt(expiresIn);
			user.status = 1;

			String openid = json.getString("openid");
			user.nickname = json.getString("nickname");
			int sex = json.getInt("sex");
			// Only sex 2 yields the female label; 1, 0 or any other number yields the male label.
			if (sex == 2) {
				user.gender = "女";
			} else {
				user.gender = "男";
			}
			String province = json.getString("province");
			String city = json.getString("city");
			String country = json.getString("country");
			// Throws when unionid is absent, so headerImg is never assigned for such a response.
			String unionid = json.getString("unionid");
			user.headerImg = json.getString("headimgurl");
		} catch (Exception e) {
			LogUtil.log(ThirdPartyUser.class, "User3rd::parse exception, errmsg=" + e.getMessage());
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * Copies token and profile fields only when both records share the same uniqueId. Platform,
	 * uniqueId, uname and status on the target are left unchanged. Throws if from.uniqueId is
	 * null.
	 */
	public static void mergeInto(ThirdPartyUser from, ThirdPartyUser to) {
		// A null on either side makes the merge do nothing.
		if (from == null || to == null)
			return;
		if (from.uniqueId.equals(to.uniqueId)) {
			to.openId = from.openId;
			to.accessToken = from.accessToken;
			to.expiresIn = from.expiresIn;
			to.nickname = from.nickname;
			to.gender = from.gender;
			to.signature = from.signature;
			to.headerImg = from.headerImg;
		}
	}

	/**
	 * Converts a lifetime in seconds into an absolute epoch-millisecond time. For example, "7200"
	 * read when the clock is at 1,000,000 ms gives "8200000". A null or exactly "0" gives "0", but
	 * "00" parses to zero and returns the current time. Any other non-numeric text throws
	 * NumberFormatException to the caller.
	 */
	public static String expiresAt(String expiresIn) {
		long at;
		if (expiresIn == null || expiresIn.equals("0")) {
			at = 0;
		} else {
			at = System.currentTimeMillis() + (1000 * Long.parseLong(expiresIn));
		}

		return String.valueOf(at);
	}

}
