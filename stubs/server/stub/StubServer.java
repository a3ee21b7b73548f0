/*
 * Keeps every account, SMS code and token in fields of this one instance, changed under its lock,
 * so they last until stop() and are lost with it; the third-party endpoints below answer in the
 * shape of the public WeChat, QQ and Weibo services but check less than those do, as noted where
 * they differ.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's own backend server, which cannot be had, and for the few third-party web
 * APIs the app reads (WeChat OAuth token and user info, QQ openid and user info, Weibo token and
 * user profile). It also stands in for the SMS service: a code that would be texted is written to
 * its log (stdout and {@link #smsLog()}).
 *
 * A JDK HttpServer on 127.0.0.1:18765 with in-memory state. The app's operations come as
 * form-encoded POSTs to /api/&lt;ApiClient method&gt; and get one JSON object back (status 0 =
 * success, else msg); every reply is computed from the request and the state. Content (questions,
 * lock-screen pages, activities, withdrawal stock, amounts) comes from stubs/server/data/data.json;
 * files under stubs/server/data/static are served at /static/&lt;name&gt;.
 */
public class StubServer
{
	public static final int PORT = 18765;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";

	private static StubServer instance;

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File dataDir;
	private final JSONObject data;
	private final Random random = new Random();

	/** A registered account. */
	static class User
	{
		String phone, passwd, inviteCode, inviter, id3rd = "", regSrc = "phone";
		String nickname = "", gender = "", signature = "", headerImg = "";
		int remainInvites;
		double coins, todayCoins, allCoins;
		String today = "";
		long lastRightCoins;
		final Map<String, Double> bySource = new HashMap<String, Double>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, List<JSONObject>> tixianLog = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> inviteLog = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> feedback = new HashMap<String, List<JSONObject>>();
	private final Map<String, Map<String, String>> pendingProfiles = new HashMap<String, Map<String, String>>();
	private final Set<String> claimed = new HashSet<String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<String> smsLog = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> adActions = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final JSONObject stock;
	private final int inviteQuota;
	private int feedbackId;
	private int offeredVersionCode;
	private String offeredVersionName = "";

	private StubServer(File dataDir) throws Exception
	{
		this.dataDir = dataDir;
		data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8));
		stock = new JSONObject(data.getJSONObject("stock").toString());
		inviteQuota = data.getInt("invite_quota");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
		System.out.println("[stub-server] listening on " + BASE_URL + " (data: " + dataDir + ")");
	}

	// ---------------------------------------------------------------- test and launcher hooks

	/** Starts the server once; later calls return the running one. */
	public static synchronized StubServer start()
	{
		if (instance == null)
		{
			try
			{
				instance = new StubServer(findDataDir());
			}
			catch (Exception e)
			{
				throw new IllegalStateException("server stand-in failed to start: " + e, e);
			}
		}
		return instance;
	}

	public static synchronized void stop()
	{
		if (instance != null)
		{
			instance.http.stop(0);
			instance.executor.shutdownNow();
			instance = null;
		}
	}

	/** Every SMS "sent", oldest first, as "&lt;phone&gt; &lt;code&gt;". */
	public List<String> smsLog()
	{
		return new ArrayList<String>(smsLog);
	}

	/** The code last sent to phone and not yet used, or null. */
	public synchronized String lastSmsCode(String phone)
	{
		return smsCodes.get(phone);
	}

	/** Every ad action reported, as "&lt;phone&gt; &lt;ad_id&gt; &lt;type&gt; &lt;action&gt;". */
	public List<String> adActions()
	{
		return new ArrayList<String>(adActions);
	}

	/** Registers an account directly; passwdMd5 is the lower-case hex MD5 of the password. */
	public synchronized void addUser(String phone, String passwdMd5, double coins)
	{
		User u = newUser(phone, passwdMd5);
		addCoins(u, "reg", coins);
	}

	/** The account's balance, or -1 when the phone is not registered. */
	public synchronized double coins(String phone)
	{
		User u = users.get(phone);
		return u == null ? -1 : u.coins;
	}

	/** Offers update.apk as version code/name to clients with a lower versionCode; 0 offers none. */
	public synchronized void setOfferedVersion(int versionCode, String versionName)
	{
		offeredVersionCode = versionCode;
		offeredVersionName = versionName;
	}

	/** Runs the server until the process is stopped. */
	public static void main(String[] args) throws Exception
	{
		start();
		Thread.currentThread().join();
	}

	private static File findDataDir()
	{
		String dir = System.getProperty("stub.server.data");
		if (dir != null)
			return new File(dir);
		for (File f = new File(System.getProperty("user.dir")).getAbsoluteFile(); f != null; f = f.getParentFile())
		{
			File d = new File(f, "stubs/server/data");
			if (new File(d, "data.json").isFile())
				return d;
		}
		throw new IllegalStateException("stubs/server/data not found from " + System.getProperty("user.dir"));
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex)
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
				p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			if (contentType != null && contentType.startsWith("multipart/form-data"))
				p.putAll(parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9)));
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";

			if (path.startsWith("/static/"))
			{
				serveFile(ex, path.substring("/static/".length()));
				return;
			}
			if (path.equals("/oauth2.0/authorize") || path.equals("/oauth2/authorize"))
			{
				String location;
				synchronized (this)
				{
					location = authorize(path, p);
				}
				ex.getResponseHeaders().set("Location", location);
				send(ex, 302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply;
			synchronized (this)
			{
				reply = dispatch(path, p, base);
			}
			if (reply == null)
				send(ex, 404, "text/plain; charset=utf-8", ("no such operation: " + path).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception ignored)
			{
			}
		}
	}

	private JSONObject dispatch(String path, Map<String, String> p, String base) throws Exception
	{
		switch (path)
		{
			case "/api/post":
				if ("one".equals(p.get("step")))
					return registerOne(p);
				if ("two".equals(p.get("step")))
					return registerTwo(p);
				return err("未知操作");
			case "/api/request":
				if ("for_code".equals(p.get("step")))
					return forgotCode(p);
				if ("submit".equals(p.get("step")))
					return forgotSubmit(p);
				return err("未知操作");
			case "/api/login": return login(p, base);
			case "/api/changePasswd": return changePasswd(p);
			case "/api/sendSms": return sendSms(p);
			case "/api/checkSms": return checkSms(p);
			case "/api/checkUpdate": return checkUpdate(p, base);
			case "/sns/oauth2/access_token": return wxAccessToken(p);
			case "/sns/userinfo": return wxUserInfo(p, base);
			case "/oauth2.0/me": return qqMe(p);
			case "/user/get_user_info": return qqUserInfo(p, base);
			case "/oauth2/access_token": return weiboAccessToken(p);
			case "/2/users/show.json": return weiboUserShow(p, base);
			case "/t/add_pic_t": return qqAddPic(p);
			case "/2/statuses/update.json": return weiboPost(p, false);
			case "/2/statuses/upload.json": return weiboPost(p, true);
			default:
				break;
		}
		if (!path.startsWith("/api/"))
			return null;
		User u = users.get(p.get("phone"));
		if (u == null || !u.passwd.equals(p.get("passwd")))
			return err("用户名或密码错误");
		rollDay(u);
		switch (path)
		{
			case "/api/fetchCoinDetail": return coinDetail(u);
			case "/api/fetchTixianLog": return page(tixianLog.get(u.phone), p, "detail");
			case "/api/fetchTixianStock": return tixianStock(p);
			case "/api/tixian": return tixian(u, p);
			case "/api/fetchInviteInfo": return ok().put("yaoqing_code", u.inviteCode).put("remain_num", u.remainInvites);
			case "/api/getInviteLog": return inviteLog(u, p);
			case "/api/submitFeedBack": return submitFeedBack(u, p);
			case "/api/fetchFeedBackList": return page(feedback.get(u.phone), p, "page");
			case "/api/fetchHuodong": return huodong(u);
			case "/api/fetchPages": return pages(base);
			case "/api/fetchQuestion": return question(u, base);
			case "/api/claimCoins": return claimCoins(u, p);
			case "/api/submitAdAction":
				adActions.add(u.phone + " " + p.get("ad_id") + " " + p.get("type") + " " + p.get("action"));
				return adAction(u, p);
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject registerOne(Map<String, String> p) throws Exception
	{
		String phone = trim(p.get("phone"));
		if (!phone.matches("1\\d{10}"))
			return err("请输入正确的手机号");
		if (users.containsKey(phone))
			return err("该手机号已注册");
		pendingProfiles.put(phone, p);
		return smsKeys();
	}

	private JSONObject registerTwo(Map<String, String> p) throws Exception
	{
		String phone = trim(p.get("phone"));
		if (users.containsKey(phone))
			return err("该手机号已注册");
		if (trim(p.get("passwd")).length() != 32)
			return err("密码格式错误");
		String yaoqing = trim(p.get("yaoqing_code"));
		User inviter = null;
		if (yaoqing.length() > 0)
		{
			for (User x : users.values())
				if (yaoqing.equals(x.inviteCode))
					inviter = x;
			if (inviter == null)
				return err("邀请码不存在");
		}
		// The typed SMS code is checked last, so that only a registration that succeeds uses it up;
		// verifycode is the client's fixed marker.
		if (!useSmsCode(phone, p.get("code")))
			return err("验证码错误");
		User u = newUser(phone, p.get("passwd"));
		Map<String, String> profile = pendingProfiles.remove(phone);
		if (profile != null && trim(profile.get("id3rd")).length() > 0)
			bindProfile(u, profile);
		else if (trim(p.get("id3rd")).length() > 0)
			u.id3rd = p.get("id3rd");
		double gain = data.getDouble("reg_gain");
		addCoins(u, "reg", gain);
		if (inviter != null && inviter.remainInvites > 0)
		{
			u.inviter = inviter.phone;
			inviter.remainInvites--;
			double bonus = data.getDouble("invite_bonus");
			addCoins(inviter, "yaoqing", bonus);
			list(inviteLog, inviter.phone).add(new JSONObject().put("phone", phone.substring(0, 3) + "****" + phone.substring(7)).put("coins", bonus));
		}
		return ok().put("regain", String.valueOf(gain)).put("users_num", users.size());
	}

	private JSONObject forgotCode(Map<String, String> p) throws Exception
	{
		if (!users.containsKey(trim(p.get("phone"))))
			return err("该手机号未注册");
		return smsKeys();
	}

	private JSONObject forgotSubmit(Map<String, String> p) throws Exception
	{
		String phone = trim(p.get("phone"));
		User u = users.get(phone);
		if (u == null)
			return err("该手机号未注册");
		if (!useSmsCode(phone, p.get("verifycode")))
			return err("验证码错误");
		if (trim(p.get("passwd")).length() != 32)
			return err("密码格式错误");
		u.passwd = p.get("passwd");
		if ("true".equals(p.get("to_bind")))
			bindProfile(u, p);
		return ok().put("msg", "ok");
	}

	private JSONObject login(Map<String, String> p, String base) throws Exception
	{
		User u = users.get(trim(p.get("phone")));
		if (u == null)
			return err("该手机号未注册");
		if (!u.passwd.equals(p.get("passwd")))
			return err("用户名或密码错误");
		rollDay(u);
		if (trim(p.get("id3rd")).length() > 0)
			bindProfile(u, p);
		int ranking = 1, friendRanking = 1;
		for (User x : users.values())
		{
			if (x.allCoins > u.allCoins)
			{
				ranking++;
				if (u.phone.equals(x.inviter) || x.phone.equals(u.inviter))
					friendRanking++;
			}
		}
		return ok()
				.put("yaoqing", u.remainInvites > 0 ? "yes" : "no")
				.put("task", huodong(u).getJSONArray("huodong").length() > 0 ? "yes" : "no")
				.put("question", question(u, base).getInt("status") == 0 ? "yes" : "no")
				.put("app_min_use_time", data.getInt("app_min_use_time"))
				.put("app_update_gap", data.getInt("app_update_gap"))
				.put("right_coins_gap", data.getInt("right_coins_gap"))
				.put("max_today_task", data.getInt("max_today_task"))
				.put("coins", round(u.coins)).put("today_coins", round(u.todayCoins)).put("all_coins", round(u.allCoins))
				.put("level", 1 + (int) (u.allCoins / 10)).put("ranking", ranking).put("friend_ranking", friendRanking)
				.put("reg_src", u.regSrc).put("nickname", u.nickname).put("gender", u.gender)
				.put("signature", u.signature).put("header_img", u.headerImg).put("yaoqing_code", u.inviteCode);
	}

	private JSONObject changePasswd(Map<String, String> p) throws Exception
	{
		User u = users.get(trim(p.get("phone")));
		if (u == null)
			return err("该手机号未注册");
		if (!u.passwd.equals(p.get("old_passwd")))
			return err("原密码错误");
		if (trim(p.get("new_passwd")).length() != 32)
			return err("密码格式错误");
		u.passwd = p.get("new_passwd");
		return ok().put("msg", "ok");
	}

	private User newUser(String phone, String passwd)
	{
		User u = new User();
		u.phone = phone;
		u.passwd = passwd;
		u.remainInvites = inviteQuota;
		do
		{
			u.inviteCode = String.valueOf(10000000 + random.nextInt(90000000));
		}
		while (findByInviteCode(u.inviteCode) != null);
		users.put(phone, u);
		return u;
	}

	private User findByInviteCode(String code)
	{
		for (User x : users.values())
			if (code.equals(x.inviteCode))
				return x;
		return null;
	}

	private void bindProfile(User u, Map<String, String> p)
	{
		u.id3rd = trim(p.get("id3rd"));
		u.regSrc = trim(p.get("type")).length() > 0 ? p.get("type") : u.regSrc;
		u.nickname = trim(p.get("nickname"));
		u.gender = trim(p.get("gender"));
		u.signature = trim(p.get("signature"));
		u.headerImg = trim(p.get("header_img"));
	}

	// ---------------------------------------------------------------- SMS

	private JSONObject smsKeys() throws Exception
	{
		JSONObject sms = data.getJSONObject("sms");
		return ok().put("sms_appkey", sms.getString("appkey")).put("sms_appsecret", sms.getString("appsecret"));
	}

	private JSONObject sendSms(Map<String, String> p) throws Exception
	{
		JSONObject sms = data.getJSONObject("sms");
		if (!sms.getString("appkey").equals(p.get("appkey")) || !sms.getString("appsecret").equals(p.get("appsecret")))
			return err("短信应用key错误");
		String phone = trim(p.get("phone"));
		if (!phone.matches("1\\d{10}"))
			return err("请输入正确的手机号");
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		smsLog.add(phone + " " + code);
		System.out.println("[stub-server] SMS to " + phone + ": 验证码 " + code);
		return ok().put("msg", "ok");
	}

	private JSONObject checkSms(Map<String, String> p) throws Exception
	{
		String code = smsCodes.get(trim(p.get("phone")));
		return code != null && code.equals(trim(p.get("code"))) ? ok().put("msg", "ok") : err("验证码错误");
	}

	/** Checks code against the last one sent to phone and uses it up. */
	private boolean useSmsCode(String phone, String code)
	{
		String sent = smsCodes.get(phone);
		if (sent == null || !sent.equals(trim(code)))
			return false;
		smsCodes.remove(phone);
		return true;
	}

	// ---------------------------------------------------------------- coins

	private void rollDay(User u)
	{
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!today.equals(u.today))
		{
			u.today = today;
			u.todayCoins = 0;
		}
	}

	/** Credits amount to u under source; an inviter gets a tenth of what its friends earn. */
	private void addCoins(User u, String source, double amount)
	{
		rollDay(u);
		u.coins += amount;
		u.todayCoins += amount;
		u.allCoins += amount;
		Double sum = u.bySource.get(source);
		u.bySource.put(source, (sum == null ? 0 : sum) + amount);
		User inviter = u.inviter == null ? null : users.get(u.inviter);
		if (inviter != null && !source.equals("reg") && !source.equals("friend"))
			addCoins(inviter, "friend", amount / 10);
	}

	private JSONObject coinDetail(User u) throws Exception
	{
		JSONObject r = ok().put("yue_coins", round(u.coins)).put("today_coins", round(u.todayCoins)).put("lishi_coins", round(u.allCoins));
		String[] sources = {"dati", "task", "left", "right", "yaoqing", "friend", "reg", "huodong"};
		for (String s : sources)
		{
			Double v = u.bySource.get(s);
			r.put(s + "_coins", round(v == null ? 0 : v));
		}
		return r;
	}

	private JSONObject claimCoins(User u, Map<String, String> p) throws Exception
	{
		String type = trim(p.get("zhuan_type"));
		String id = trim(p.get("zhuan_id"));
		String key = u.phone + "|" + type + "|" + id;
		double coins;
		String source;
		if (type.equals("question"))
		{
			JSONObject q = find(data.getJSONArray("questions"), "id", id);
			if (q == null)
				return err("题目不存在");
			coins = q.getDouble("coins");
			source = "dati";
		}
		else if (type.equals("huodong"))
		{
			JSONObject h = find(data.getJSONArray("huodong"), "huodong_id", id);
			if (h == null)
				return err("活动不存在");
			coins = h.getDouble("coins");
			source = "huodong";
		}
		else if (type.equals("right_coins"))
		{
			if (!id.matches("\\d+(\\.\\d+)?"))
				return err("红包金额错误");
			coins = Double.parseDouble(id);
			long now = System.currentTimeMillis();
			if (coins <= 0 || coins > 0.05)
				return err("红包金额错误");
			if (now - u.lastRightCoins < data.getLong("right_coins_gap"))
				return err("领取太频繁，请稍后再试");
			u.lastRightCoins = now;
			key = null;
			source = "right";
		}
		else if (type.equals("app"))
		{
			JSONObject t = find(data.getJSONArray("pages"), "id", id);
			if (t == null)
				t = find(data.getJSONArray("questions"), "id", id);
			String step = trim(p.get("app_step"));
			if (t == null || t.getInt("app_id") < 0 || !t.has("time" + step))
				return err("任务不存在");
			if (!trim(p.get("use_time")).matches("\\d+") || Long.parseLong(trim(p.get("use_time"))) < t.getLong("time" + step))
				return err("试玩时间不足");
			coins = t.getDouble("coins" + step);
			key += "|" + step;
			source = "task";
		}
		else
		{
			return err("未知的类型");
		}
		if (key != null && !claimed.add(key))
			return err("已经领取过了");
		addCoins(u, source, coins);
		return ok().put("coins", coins);
	}

	/** A call or web visit from a lock-screen page credits that page's coins as the left slide's, once per user and page. */
	private JSONObject adAction(User u, Map<String, String> p) throws Exception
	{
		String id = trim(p.get("ad_id"));
		JSONObject page = find(data.getJSONArray("pages"), "id", id);
		if ("lockscreen".equals(p.get("type")) && page != null && page.optDouble("coins", 0) > 0
				&& claimed.add(u.phone + "|lockscreen|" + id))
			addCoins(u, "left", page.getDouble("coins"));
		return ok().put("msg", "ok");
	}

	// ---------------------------------------------------------------- withdrawals

	private JSONObject tixianStock(Map<String, String> p) throws Exception
	{
		JSONObject s = stock.optJSONObject(trim(p.get("type")));
		if (s == null)
			return err("提现类型错误");
		JSONObject r = ok();
		for (String face : new String[] {"1", "5", "10", "20", "30", "50", "100", "200", "300", "500"})
			r.put("yuan" + face, s.optInt("yuan" + face, 0));
		return r;
	}

	private JSONObject tixian(User u, Map<String, String> p) throws Exception
	{
		String type = trim(p.get("type"));
		JSONObject s = stock.optJSONObject(type);
		if (s == null)
			return err("提现类型错误");
		String face = trim(p.get("coins"));
		if (!face.matches("\\d+") || s.optInt("yuan" + face, 0) <= 0)
			return err("该面额库存不足");
		int money = Integer.parseInt(face);
		if (money > u.coins + 1e-9)
			return err("余额不足");
		if (trim(p.get("account")).length() == 0)
			return err("请填写账户");
		u.coins -= money;
		s.put("yuan" + face, s.getInt("yuan" + face) - 1);
		String label = type.equals("phone") ? "话费充值" : type.equals("qb") ? "Q币充值" : "支付宝提现";
		list(tixianLog, u.phone).add(0, new JSONObject().put("type", label).put("money", face)
				.put("post_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("account", p.get("account")).put("status", "成功").put("true_name", trim(p.get("true_name"))));
		return ok().put("msg", "ok");
	}

	// ---------------------------------------------------------------- invites, feedback

	private JSONObject inviteLog(User u, Map<String, String> p) throws Exception
	{
		double total = 0;
		for (JSONObject o : list(inviteLog, u.phone))
			total += o.getDouble("coins");
		return page(inviteLog.get(u.phone), p, "detail").put("total_coins", round(total));
	}

	private JSONObject submitFeedBack(User u, Map<String, String> p) throws Exception
	{
		String content = trim(p.get("content"));
		if (content.length() == 0 || content.length() > 300)
			return err("反馈内容需为1-300字");
		list(feedback, u.phone).add(new JSONObject().put("id", ++feedbackId).put("nickname", u.phone)
				.put("action_content", content).put("action_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return ok().put("msg", "ok");
	}

	/** One page (now_page from 1, page_size) of items, in the order they are kept. */
	private JSONObject page(List<JSONObject> items, Map<String, String> p, String key) throws Exception
	{
		int now = Math.max(1, parseInt(p.get("now_page"), 1));
		int size = Math.max(1, parseInt(p.get("page_size"), 10));
		JSONArray arr = new JSONArray();
		List<JSONObject> all = items == null ? new ArrayList<JSONObject>() : items;
		for (int i = (now - 1) * size; i < Math.min(all.size(), now * size); i++)
			arr.put(all.get(i));
		return ok().put(key, arr);
	}

	// ---------------------------------------------------------------- content

	private JSONObject huodong(User u) throws Exception
	{
		JSONArray arr = new JSONArray();
		JSONArray all = data.getJSONArray("huodong");
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject h = all.getJSONObject(i);
			if (!claimed.contains(u.phone + "|huodong|" + h.getInt("huodong_id")))
				arr.put(h);
		}
		return ok().put("huodong", arr);
	}

	private JSONObject pages(String base) throws Exception
	{
		JSONArray arr = new JSONArray();
		JSONArray all = data.getJSONArray("pages");
		for (int i = 0; i < all.length(); i++)
			arr.put(withUrls(all.getJSONObject(i), base));
		return ok().put("page", arr);
	}

	/** The first question the user has not been paid for yet. */
	private JSONObject question(User u, String base) throws Exception
	{
		JSONArray all = data.getJSONArray("questions");
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject q = all.getJSONObject(i);
			if (!claimed.contains(u.phone + "|question|" + q.getInt("id")))
			{
				JSONObject r = withUrls(q, base);
				r.put("status", 0);
				return r;
			}
		}
		return err("红包被抢完了");
	}

	private JSONObject checkUpdate(Map<String, String> p, String base) throws Exception
	{
		int current = parseInt(p.get("versionCode"), 0);
		if (offeredVersionCode <= current)
			return ok().put("version_code", current);
		File apk = new File(dataDir, "static/update.apk");
		return ok().put("version_code", offeredVersionCode).put("version_name", offeredVersionName)
				.put("app_info", "新版本 " + offeredVersionName).put("app_size", (int) apk.length())
				.put("update_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(apk.lastModified())))
				.put("download_url", base + "static/update.apk");
	}

	/** A copy of item with its file names turned into URLs under base/static/. */
	private JSONObject withUrls(JSONObject item, String base) throws Exception
	{
		JSONObject r = new JSONObject(item.toString());
		Iterator<String> keys = item.keys();
		while (keys.hasNext())
		{
			String k = keys.next();
			if (k.equals("article") || k.endsWith("_url") || k.startsWith("screenshot_url_") || k.equals("ad_link"))
			{
				String v = item.getString(k);
				if (v.length() > 0 && !v.contains("://"))
					r.put(k, base + "static/" + v);
			}
		}
		return r;
	}

	// ---------------------------------------------------------------- third-party APIs

	/** WeChat: code → access token (GET appid, secret, code, grant_type). */
	private JSONObject wxAccessToken(Map<String, String> p) throws Exception
	{
		String code = trim(p.get("code"));
		// Only the code and grant_type are checked here: the secret is ignored and the same code
		// can be exchanged any number of times, each time for a new token with the same openid,
		// whereas WeChat rejects a wrong appid or secret and a code that was already used.
		if (code.length() == 0 || !"authorization_code".equals(p.get("grant_type")))
			return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
		String openid = "o" + md5(p.get("appid") + code).substring(0, 20);
		String token = issueToken(openid);
		// expires_in reports 7200 seconds, but a token stays in tokens until the server stops, so
		// it keeps working here after WeChat's would have expired.
		return new JSONObject().put("access_token", token).put("expires_in", 7200)
				.put("refresh_token", "R" + token).put("openid", openid).put("scope", "snsapi_userinfo");
	}

	private JSONObject wxUserInfo(Map<String, String> p, String base) throws Exception
	{
		// Unlike WeChat, the profile returned does not come from any account: it is built from the
		// openid alone, with a fixed sex, place and head image.
		String openid = tokens.get(trim(p.get("access_token")));
		if (openid == null || !openid.equals(p.get("openid")))
			return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential, access_token is invalid");
		return new JSONObject().put("openid", openid).put("nickname", "微信用户" + openid.substring(openid.length() - 4))
				.put("sex", 1).put("province", "北京").put("city", "北京").put("country", "CN")
				.put("headimgurl", base + "static/head.png").put("unionid", "u" + openid);
	}

	/** QQ: access token → openid. */
	private JSONObject qqMe(Map<String, String> p) throws Exception
	{
		String token = trim(p.get("access_token"));
		if (token.length() == 0)
			return new JSONObject().put("error", 100016).put("error_description", "access token check failed");
		// The openid is derived from the token, so each new QQ sign-in gives a new openid; QQ
		// gives the same user the same openid for one app across tokens.
		String openid = md5("qq" + token).substring(0, 32).toUpperCase();
		tokens.put(token, openid);
		// This reply is plain JSON, while QQ's /oauth2.0/me wraps the same fields as callback( ...
		// ); around the object.
		return new JSONObject().put("client_id", trim(p.get("client_id"))).put("openid", openid);
	}

	private JSONObject qqUserInfo(Map<String, String> p, String base) throws Exception
	{
		String openid = trim(p.get("openid"));
		// Any non-empty token and openid pass here, whether issued or not and whether or not they
		// belong together; QQ checks the token and that it matches the openid.
		if (trim(p.get("access_token")).length() == 0 || openid.length() == 0)
			return new JSONObject().put("ret", 100016).put("msg", "access token check failed");
		String fig = base + "static/head.png";
		return new JSONObject().put("ret", 0).put("msg", "").put("nickname", "QQ用户" + openid.substring(Math.max(0, openid.length() - 4)))
				.put("figureurl", fig).put("figureurl_1", fig).put("figureurl_2", fig)
				.put("figureurl_qq_1", fig).put("figureurl_qq_2", fig).put("gender", "男")
				.put("is_yellow_vip", "0").put("vip", "0").put("yellow_vip_level", "0").put("level", "0")
				.put("is_yellow_year_vip", "0");
	}

	/** Weibo: code → access token and uid (POST or GET client_id, client_secret, grant_type, code). */
	private JSONObject weiboAccessToken(Map<String, String> p) throws Exception
	{
		String code = trim(p.get("code"));
		// client_id, client_secret and grant_type are not read at all; Weibo refuses the exchange
		// when the client or secret is wrong.
		if (code.length() == 0)
			return new JSONObject().put("error", "invalid_request").put("error_code", 21323).put("error_description", "miss code");
		String uid = new BigInteger(md5("weibo" + code).substring(0, 12), 16).toString();
		String token = issueToken(uid);
		return new JSONObject().put("access_token", token).put("expires_in", 157679999).put("remind_in", "157679999").put("uid", uid);
	}

	private JSONObject weiboUserShow(Map<String, String> p, String base) throws Exception
	{
		String uid = trim(p.get("uid"));
		// The token must be one this server issued for exactly this uid, as with Weibo, but the
		// profile built below is fixed apart from the uid and name.
		if (!uid.equals(tokens.get(trim(p.get("access_token")))))
			return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
		String name = "微博用户" + uid.substring(Math.max(0, uid.length() - 4));
		String img = base + "static/head.png";
		return new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid).put("screen_name", name).put("name", name)
				.put("province", 11).put("city", 1).put("location", "北京 东城区").put("description", "")
				.put("url", "").put("profile_image_url", img).put("profile_url", "u/" + uid).put("domain", "")
				.put("weihao", "").put("gender", "m").put("followers_count", 0).put("friends_count", 0)
				.put("statuses_count", 0).put("favourites_count", 0)
				.put("created_at", "Mon Jan 05 10:00:00 +0800 2015").put("following", false)
				.put("allow_all_act_msg", false).put("geo_enabled", true).put("verified", false)
				.put("status", new JSONObject()).put("allow_all_comment", true).put("avatar_large", img)
				.put("verified_reason", "").put("follow_me", false).put("online_status", 0)
				.put("bi_followers_count", 0).put("lang", "zh-cn");
	}

	/** The QQ and Weibo sign-in pages: straight back to redirect_uri with a token (QQ) or a code (Weibo). */
	private String authorize(String path, Map<String, String> p) throws Exception
	{
		String redirect = trim(p.get("redirect_uri"));
		// Unlike QQ and Weibo, no sign-in page is shown and client_id and redirect_uri are not
		// checked against any registered app; the redirect happens at once.
		if (path.startsWith("/oauth2.0/"))
			return redirect + "#access_token=" + issueToken("qq:" + p.get("client_id")) + "&expires_in=7776000";
		return redirect + "?code=" + md5("code" + System.nanoTime() + random.nextInt());
	}

	/** QQ: share text with an optional picture (multipart: access_token, openid, content, pic). */
	private JSONObject qqAddPic(Map<String, String> p) throws Exception
	{
		String openid = tokens.get(trim(p.get("access_token")));
		if (openid == null || !openid.equals(p.get("openid")))
			return new JSONObject().put("ret", 100016).put("msg", "access token check failed");
		if (trim(p.get("content")).length() == 0)
			return new JSONObject().put("ret", 100001).put("msg", "content is empty");
		// The share is only validated, not published or kept anywhere; the id is the current time
		// in milliseconds rather than an id the real service assigns.
		long id = System.currentTimeMillis();
		return new JSONObject().put("ret", 0).put("msg", "ok").put("data", new JSONObject().put("id", String.valueOf(id)));
	}

	/** Weibo: post a status, with a picture for upload (multipart: access_token, status[, pic]). */
	private JSONObject weiboPost(Map<String, String> p, boolean withPic) throws Exception
	{
		String uid = tokens.get(trim(p.get("access_token")));
		if (uid == null)
			return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
		// For upload, pic holds the picture's byte count as parseMultipart maps file parts, so any
		// file part named pic passes, even an empty one.
		if (trim(p.get("status")).length() == 0 || (withPic && !p.containsKey("pic")))
			return new JSONObject().put("error", "miss required parameter").put("error_code", 10016);
		// As with the QQ share, the status is not posted or stored; the reply echoes the text and
		// uid with a time-based id.
		long id = System.currentTimeMillis();
		return new JSONObject().put("id", id).put("idstr", String.valueOf(id)).put("text", p.get("status")).put("uid", uid);
	}

	private String issueToken(String owner) throws Exception
	{
		String token = md5(owner + System.nanoTime() + random.nextInt());
		tokens.put(token, owner);
		return token;
	}

	// ---------------------------------------------------------------- helpers

	private void serveFile(HttpExchange ex, String name) throws Exception
	{
		File f = new File(dataDir, "static/" + name);
		if (name.contains("..") || name.contains("/") || !f.isFile())
		{
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	private static Map<String, String> parseForm(String s) throws Exception
	{
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.length() == 0)
			return m;
		for (String pair : s.split("&"))
		{
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	/** Text parts by name; a file part maps to its size in bytes. */
	private static Map<String, String> parseMultipart(byte[] body, String boundary)
	{
		Map<String, String> m = new HashMap<String, String>();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary))
		{
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split)
				continue;
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			boolean file = part.substring(0, split).contains("filename=");
			m.put(key, file ? String.valueOf(value.length())
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key)
	{
		List<T> l = map.get(key);
		if (l == null)
			map.put(key, l = new ArrayList<T>());
		return l;
	}

	private static JSONObject find(JSONArray arr, String key, String value) throws Exception
	{
		for (int i = 0; i < arr.length(); i++)
			if (String.valueOf(arr.getJSONObject(i).get(key)).equals(value))
				return arr.getJSONObject(i);
		return null;
	}

	private static JSONObject ok() throws Exception
	{
		return new JSONObject().put("status", 0);
	}

	private static JSONObject err(String msg) throws Exception
	{
		return new JSONObject().put("status", 1).put("msg", msg);
	}

	private static String trim(String s)
	{
		return s == null ? "" : s.trim();
	}

	private static int parseInt(String s, int dflt)
	{
		try
		{
			return Integer.parseInt(trim(s));
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	private static double round(double v)
	{
		return Math.round(v * 100) / 100.0;
	}

	private static String md5(String s) throws Exception
	{
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
