/*
 * Stand-in for the app's backend (the server behind com.selnero.utils.XunUrl, which can't be had):
 * the state and the answers of its endpoints. Accounts, articles, comments, earnings and
 * withdrawals live in memory, seeded from data.json beside this file. StubServer carries HTTP.
 */
package com.selnero.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

class Backend {
	static final int PAGE = 6;
	static final int COMMENT_PAGE = 10;

	/** One account: the profile getUserInfo returns, and what the server keeps beside it. */
	static class User {
		final JSONObject p = new JSONObject();
		String password = "", inviter = "", alipay = "", weixin = "";
		BigDecimal profit = BigDecimal.ZERO, total = BigDecimal.ZERO, offer = BigDecimal.ZERO;
		final List<JSONObject> income = new ArrayList<>();
		final List<JSONObject> draws = new ArrayList<>();
		final List<String> talk = new ArrayList<>();
		final Set<String> shared = new HashSet<>();
	}

	final String base;
	final JSONObject seed;
	final Random random = new Random();
	final long started = now();
	final Map<String, JSONObject> items = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, String> captchas = new HashMap<>();
	final List<JSONObject> comments = new ArrayList<>();
	final List<JSONObject> ads = new ArrayList<>();
	final Map<String, Integer> searches = new HashMap<>();
	final List<String> playErrors = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	int nextUser = 10001, nextItem = 1, nextComment = 1, nextDraw = 1;

	Backend(String base) throws Exception {
		this.base = base;
		try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
			seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		seedItems("articles", "news");
		seedItems("videos", "video");
		seedItems("smallVideos", "small");
		JSONArray a = seed.getJSONArray("ads");
		for (int i = 0; i < a.length(); i++) {
			JSONObject ad = a.getJSONObject(i);
			ad.put("Fid", String.valueOf(i + 1));
			ad.put("Fimage", base + "files/img/ad" + (i + 1) + ".png");
			ad.put("FjumpUrl", base + "page/ad?id=" + (i + 1));
			ads.add(ad);
		}
		JSONArray u = seed.getJSONArray("users");
		List<User> made = new ArrayList<>();
		for (int i = 0; i < u.length(); i++) {
			JSONObject s = u.getJSONObject(i);
			User user = newUser(s.getString("phone"), s.getString("password"));
			user.p.put("Fnick", s.getString("Fnick"));
			user.p.put("Fsex", s.getString("Fsex"));
			if (s.has("inviter")) user.inviter = made.get(s.getInt("inviter")).p.getString("Fid");
			JSONArray in = s.getJSONArray("income");
			for (int j = 0; j < in.length(); j++)
				credit(user, new BigDecimal(in.getJSONArray(j).getString(1)), in.getJSONArray(j).getString(0));
			made.add(user);
		}
	}

	private void seedItems(String key, String kind) throws JSONException {
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject it = a.getJSONObject(i);
			String id = String.valueOf(nextItem);
			it.put("kind", kind);
			it.put("Fid", id);
			it.put("FaddTime", started - 900L * nextItem++);
			if (!it.has("Ftype")) it.put("Ftype", "3");
			if (!it.has("cate")) it.put("cate", "video".equals(kind) ? 3 : 5);
			String type = it.getString("Ftype");
			it.put("Fimage", "4".equals(type) ? "" : base + "files/img/" + id + ".png");
			JSONArray images = new JSONArray();
			for (int j = 1; j <= ("2".equals(type) ? 3 : "4".equals(type) ? 0 : 1); j++)
				images.put(new JSONObject().put("image", base + "files/img/" + id + "_" + j + ".png"));
			it.put("Fimages", images);
			it.put("FvedioUrl", "3".equals(type) ? base + "files/video/" + id + ".mp4" : "");
			it.put("FnewsUrl", base + "page/article?id=" + id);
			it.put("FcommentUrl", base + "page/comment?id=" + id);
			it.put("FjumpUrl", base + "page/article?id=" + id);
			it.put("Fdescribe", it.optString("body", "null"));
			it.put("FviewTimes", it.optString("FviewTimes", "0"));
			it.put("FvideoTime", it.optString("FvideoTime", "00:30"));
			it.put("Freward", it.optString("Freward", "0.00"));
			it.put("FpraiseNum", "0");
			it.put("FcommentNum", "0");
			items.put(id, it);
		}
	}

	// ---- helpers

	static long now() {
		return Instant.now().getEpochSecond();
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static String money(BigDecimal m) {
		return m.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	static JSONObject reply(int status, String msg, Object data) throws JSONException {
		JSONObject o = new JSONObject().put("status", status).put("msg", msg);
		return data == null ? o : o.put("data", data);
	}

	static JSONObject fail(String msg) throws JSONException {
		return reply(0, msg, null);
	}

	static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (phone.equals(u.p.optString("Faccount"))) return u;
		return null;
	}

	String inviteCode(int id) {
		return Integer.toString(id * 7919 % 1679616 + 46656, 36).toUpperCase();
	}

	String inviteUrl(User u) {
		return base + "page/invite?code=" + u.p.optString("FinviteCode");
	}

	String avatar(User u) {
		String a = u.p.optString("Favatar");
		return a.isEmpty() ? base + "files/img/avatar.png" : a;
	}

	User newUser(String phone, String password) throws JSONException {
		User u = new User();
		int id = nextUser++;
		u.password = password;
		u.p.put("Fid", String.valueOf(id)).put("Faccount", phone).put("Fnick", "").put("Fsex", "0")
				.put("Favatar", "").put("Fbirthday", "").put("FcityArea", "").put("Fsignature", "")
				.put("FrealName", "").put("FinviteCode", inviteCode(id)).put("FisReceivePacket", "0")
				.put("FweixinId", "");
		users.put(String.valueOf(id), u);
		return u;
	}

	/** Adds earnings; an invitee's first earnings also reward the one who invited them. */
	void credit(User u, BigDecimal amount, String typeName) throws JSONException {
		boolean first = u.income.isEmpty();
		u.income.add(0, new JSONObject().put("FtypeName", typeName).put("time", now())
				.put("FTimeFormat", date(now(), "yyyy-MM-dd HH:mm")).put("Fmoney", money(amount)));
		u.profit = u.profit.add(amount);
		u.total = u.total.add(amount);
		User inviter = users.get(u.inviter);
		if (first && inviter != null) {
			BigDecimal reward = new BigDecimal(seed.getJSONObject("invite").getString("reward"));
			u.offer = u.offer.add(reward);
			credit(inviter, reward, "邀请好友");
		}
	}

	JSONObject profile(User u) throws JSONException {
		JSONObject p = new JSONObject(u.p.toString());
		p.put("Fprofit", money(u.profit)).put("FtotalProfit", money(u.total));
		for (String[] page : new String[][] { { "FnoticeList", "notice" }, { "Fservice", "service" },
				{ "FsoftHelp", "help" }, { "Ftort", "tort" }, { "FgoodAct", "act" }, { "Fcontact", "contact" },
				{ "Fprize", "prize" }, { "Ftalk", "talk" } })
			p.put(page[0], base + "page/" + page[1]);
		return p;
	}

	JSONObject item(JSONObject it) throws JSONException {
		JSONObject o = new JSONObject(it.toString());
		long ago = now() - it.getLong("FaddTime");
		o.put("FtimeFormat", ago < 60 ? "刚刚" : ago < 3600 ? ago / 60 + "分钟前"
				: ago < 86400 ? ago / 3600 + "小时前" : date(it.getLong("FaddTime"), "MM-dd"));
		o.remove("body");
		o.remove("kind");
		return o;
	}

	/** One page of a list by the app's cursor: desc gives FaddTime below id, asc above it, oldest first. */
	List<JSONObject> page(List<JSONObject> pool, Map<String, String> f) throws JSONException {
		boolean asc = "asc".equals(f.get("form[sort]"));
		long id = number(f.getOrDefault("form[id]", "0"));
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < pool.size() && out.size() < PAGE; i++) {
			JSONObject it = pool.get(asc ? pool.size() - 1 - i : i);
			long t = it.getLong("FaddTime");
			if (asc ? t > id : id <= 0 || t < id) out.add(it);
		}
		return out;
	}

	List<JSONObject> pool(String kind, String cate, boolean articlesOnly) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject it : items.values())
			if (it.getString("kind").equals(kind) && (cate.equals("0") || cate.equals(it.getString("cate")))
					&& !(articlesOnly && it.getString("Ftype").equals("3")))
				out.add(it);
		return out;
	}

	boolean matches(JSONObject it, String word) throws JSONException {
		return !word.isEmpty() && (it.getString("Ftitle").contains(word) || it.getString("FchineseWord").contains(word));
	}

	boolean smsOk(String phone, String code) {
		if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
		smsCodes.remove(phone);
		return true;
	}

	boolean captchaOk(Map<String, String> f) {
		String randid = f.getOrDefault("form[randid]", ""), text = f.getOrDefault("form[imgcode]", "");
		return randid.isEmpty() && text.isEmpty() || text.equalsIgnoreCase(captchas.get(randid));
	}

	// ---- the endpoints of XunUrl, by C/A

	Object call(String route, Map<String, String> f) throws Exception {
		User user = users.get(f.getOrDefault("userId", ""));
		switch (route) {
		case "Category/getKeyValue": {
			JSONObject o = new JSONObject();
			JSONArray ch = seed.getJSONArray("channels");
			for (int i = 0; i < ch.length(); i++)
				if (ch.getJSONObject(i).getInt("id") != 0)
					o.put(ch.getJSONObject(i).getString("id"), ch.getJSONObject(i).getString("name"));
			return o;
		}
		case "News/getList":
		case "News/getListTwo": {
			List<JSONObject> pool = pool("news", f.getOrDefault("form[cateId]", "0"), route.endsWith("Two"));
			JSONObject data = new JSONObject();
			for (String id : f.getOrDefault("form[ids]", "").split(","))
				if (items.containsKey(id.trim()) && pool.contains(items.get(id.trim())))
					data.put(id.trim(), item(items.get(id.trim())));
			for (JSONObject it : page(pool, f))
				if (!data.has(it.getString("Fid"))) data.put(it.getString("Fid"), item(it));
			return reply(1, "ok", data);
		}
		case "News/getVideoList":
		case "News/appSmallVideo": {
			JSONArray data = new JSONArray();
			for (JSONObject it : page(pool(route.endsWith("List") ? "video" : "small", "0", false), f))
				data.put(item(it));
			return reply(1, "ok", data);
		}
		case "News/appGetInfo":
		case "News/getInfo": {
			JSONObject it = items.get(f.getOrDefault("form[id]", ""));
			return it == null ? fail("内容不存在") : reply(1, "ok", item(it));
		}
		case "News/searchList": {
			String word = f.getOrDefault("form[kword]", "").trim();
			if (!word.isEmpty()) searches.merge(word, 1, Integer::sum);
			long after = number(f.getOrDefault("form[id]", "0"));
			JSONObject data = new JSONObject();
			List<JSONObject> all = new ArrayList<>(items.values());
			for (int i = 0; i < all.size() && data.length() < 10; i++) {
				JSONObject it = all.get(i);
				if (!it.getString("kind").equals("small") && matches(it, word)
						&& (!"3".equals(f.get("form[type]")) || it.getString("Ftype").equals("3"))
						&& it.getLong("Fid") > after)
					data.put(it.getString("Fid"), item(it));
			}
			return reply(1, "ok", data);
		}
		case "News/hotSearchWord": {
			List<String> words = new ArrayList<>();
			JSONArray seeded = seed.getJSONArray("hotWords");
			for (int i = 0; i < seeded.length(); i++) words.add(seeded.getString(i));
			for (String w : searches.keySet()) if (!words.contains(w)) words.add(w);
			words.sort((a, b) -> searches.getOrDefault(b, 0) - searches.getOrDefault(a, 0));
			return reply(1, "ok", new JSONArray(words.subList(0, Math.min(10, words.size()))));
		}
		case "News/parise": {
			JSONObject it = items.get(f.getOrDefault("form[id]", ""));
			if (it == null) return fail("内容不存在");
			it.put("FpraiseNum", String.valueOf(it.getInt("FpraiseNum") + 1));
			return reply(1, "点赞成功", new JSONObject().put("FpraiseNum", it.getString("FpraiseNum")));
		}
		case "News/userPaint": {
			JSONArray data = new JSONArray();
			for (JSONObject it : items.values())
				for (String w : f.getOrDefault("form[kword]", "").split(","))
					if (data.length() < 10 && it.getString("kind").equals("news") && matches(it, w.trim())) {
						data.put(it.getInt("Fid"));
						break;
					}
			return reply(1, "ok", data);
		}
		case "News/videoPlaySet": {
			JSONObject counts = new JSONObject(f.getOrDefault("form[ids]", "{}"));
			JSONObject ok = counts.optJSONObject("ok"), no = counts.optJSONObject("no");
			for (java.util.Iterator<String> k = ok == null ? null : ok.keys(); k != null && k.hasNext();) {
				String id = k.next();
				JSONObject it = items.get(id);
				if (it != null) it.put("FviewTimes", String.valueOf(it.getLong("FviewTimes") + number(ok.getString(id))));
			}
			for (java.util.Iterator<String> k = no == null ? null : no.keys(); k != null && k.hasNext();) {
				String id = k.next();
				playErrors.add(id + ":" + no.getString(id));
			}
			return reply(1, "ok", null);
		}
		case "Comment/add": {
			JSONObject it = items.get(f.getOrDefault("form[newsId]", ""));
			String content = f.getOrDefault("form[content]", "").trim();
			if (user == null) return reply(-1, "请先登录", null);
			if (it == null) return fail("内容不存在");
			if (content.length() < 4 || content.length() > 200) return fail("评论内容需4到200个字");
			String name = f.getOrDefault("userName", "");
			comments.add(new JSONObject().put("Fid", String.valueOf(nextComment++)).put("FnewsId", it.getString("Fid"))
					.put("FuserId", user.p.getString("Fid"))
					.put("FuserName", name.isEmpty() ? "用户ID：" + user.p.getString("Fid") : name)
					.put("FaddTime", String.valueOf(now())).put("Fcontent", content).put("Fpraise", "0")
					.put("Favatar", avatar(user)));
			it.put("FcommentNum", String.valueOf(it.getInt("FcommentNum") + 1));
			return reply(1, "评论成功", null);
		}
		case "Comment/getList": {
			String news = f.getOrDefault("form[newsId]", "");
			long before = number(f.getOrDefault("form[id]", ""));
			JSONArray data = new JSONArray();
			for (int i = comments.size() - 1; i >= 0 && data.length() < COMMENT_PAGE; i--) {
				JSONObject c = comments.get(i);
				if (c.getString("FnewsId").equals(news) && (before <= 0 || c.getLong("Fid") < before)) data.put(c);
			}
			return reply(1, "ok", data);
		}
		case "Comment/addPraise": {
			for (JSONObject c : comments)
				if (c.getString("Fid").equals(f.get("form[id]"))) {
					c.put("Fpraise", String.valueOf(c.getInt("Fpraise") + 1));
					return reply(1, "点赞成功", null);
				}
			return fail("评论不存在");
		}
		case "ShareLog/addShareLog": {
			if (user == null) return fail("用户未登录");
			String from = f.getOrDefault("form[fromid]", ""), today = LocalDate.now().toString();
			if ("2".equals(f.get("form[type]"))) {
				for (JSONObject ad : ads)
					if (ad.getString("Fid").equals(from) && ad.getInt("FsurplusNum") > 0
							&& user.shared.add("ad" + from + "@" + today)) {
						ad.put("FsurplusNum", ad.getInt("FsurplusNum") - 1);
						credit(user, new BigDecimal(ad.getString("FbackPrice")), "分享广告");
					}
			} else if (items.containsKey(from) && user.shared.add("news" + from)) {
				credit(user, new BigDecimal(items.get(from).getString("Freward")), "分享文章");
			}
			return reply(1, "ok", null);
		}
		// ---- accounts
		case "UserApp/getCode": {
			String text = String.format("%04d", random.nextInt(10000));
			captchas.put(f.getOrDefault("form[randid]", ""), text);
			return StubServer.captchaPng(text);
		}
		case "User/getMessageCode": {
			String phone = f.getOrDefault("form[mobile]", ""), type = f.getOrDefault("form[type]", "1");
			if (!isPhone(phone)) return fail("请输入正确的手机号");
			User owner = byPhone(phone);
			if (type.equals("1") && owner != null) return fail("该手机号已注册");
			if (type.equals("2") && owner == null) return fail("该手机号未注册");
			if (type.equals("3") && user == null) return fail("用户未登录");
			if (type.equals("3") && owner != null && owner != user) return fail("该手机号已被绑定");
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, code);
			System.out.println("[SMS] to " + phone + ": your code is " + code);
			return reply(1, "验证码已发送", null);
		}
		case "UserApp/addNewUser": {
			String phone = f.getOrDefault("form[account]", ""), password = f.getOrDefault("form[password]", "");
			if (!isPhone(phone)) return fail("请输入正确的手机号");
			if (password.isEmpty()) return fail("请输入密码");
			if (!captchaOk(f)) return fail("图形验证码错误");
			if (byPhone(phone) != null) return fail("该手机号已注册");
			if (!smsOk(phone, f.get("form[messageCode]"))) return fail("短信验证码错误");
			User u = newUser(phone, password);
			return reply(1, "注册成功", new JSONObject().put("Fid", u.p.getString("Fid")).put("Favatar", ""));
		}
		case "UserApp/checkLogin": {
			if (!captchaOk(f)) return fail("图形验证码错误");
			User u = byPhone(f.getOrDefault("form[account]", ""));
			if (u == null || !u.password.equals(f.get("form[password]"))) return fail("账号或密码错误");
			return reply(1, "登录成功", new JSONObject().put("Fid", u.p.getString("Fid")).put("Favatar", u.p.getString("Favatar")));
		}
		case "UserApp/forgetPassword": {
			String phone = f.getOrDefault("form[account]", ""), password = f.getOrDefault("form[password]", "");
			User u = byPhone(phone);
			if (u == null) return fail("该手机号未注册");
			if (password.isEmpty()) return fail("请输入密码");
			if (!captchaOk(f)) return fail("图形验证码错误");
			if (!smsOk(phone, f.get("form[messageCode]"))) return fail("短信验证码错误");
			u.password = password;
			return reply(1, "密码已重置", new JSONObject().put("Fid", u.p.getString("Fid")));
		}
		case "UserApp/bindMobile": {
			String phone = f.getOrDefault("form[account]", ""), password = f.getOrDefault("form[password]", "");
			if (user == null) return fail("用户未登录");
			if (!isPhone(phone)) return fail("请输入正确的手机号");
			User owner = byPhone(phone);
			if (owner != null && owner != user) return fail("该手机号已被绑定");
			if (user.p.getString("Faccount").isEmpty() && password.isEmpty()) return fail("请设置登录密码");
			if (!smsOk(phone, f.get("form[messageCode]"))) return fail("短信验证码错误");
			user.p.put("Faccount", phone);
			if (!password.isEmpty()) user.password = password;
			return reply(1, "绑定成功", null);
		}
		case "WxAndroid/callback":
			return fail("微信登录暂不可用");
		case "UserApp/getUserInfo":
			return user == null ? fail("用户不存在") : reply(1, "ok", profile(user));
		case "User/modifyMyInfo": {
			if (user == null) return fail("用户不存在");
			String[][] fields = { { "form[nick]", "Fnick", ".{1,20}" }, { "form[sex]", "Fsex", "[12]" },
					{ "form[birthday]", "Fbirthday", "\\d{4}-\\d{2}-\\d{2}" }, { "form[city]", "FcityArea", ".+-.+" },
					{ "form[signature]", "Fsignature", "(?s).{0,100}" }, { "form[realName]", "FrealName", ".{1,20}" } };
			for (String[] field : fields)
				if (f.containsKey(field[0])) {
					String v = f.get(field[0]).trim();
					if (!v.matches(field[2])) return fail("填写的内容有误");
					user.p.put(field[1], v);
				}
			return reply(1, "修改成功", null);
		}
		case "AliyunOssBase64/upFile": {
			if (user == null) return fail("用户不存在");
			String b64 = f.getOrDefault("base64", "");
			byte[] bytes = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1));
			if (bytes.length == 0) return fail("文件为空");
			String name = user.p.getString("Fid") + "_" + uploads.size() + ".jpg";
			uploads.put(name, bytes);
			return reply(1, "上传成功", null).put("imgPath", base + "files/upload/" + name);
		}
		case "User/modifyAvatar": {
			String avatar = f.getOrDefault("form[avatar]", "");
			if (user == null) return fail("用户不存在");
			if (avatar.isEmpty()) return fail("头像地址为空");
			user.p.put("Favatar", avatar);
			return reply(1, "修改成功", new JSONObject().put("Favatar", avatar));
		}
		case "Index/upgrade": {
			JSONObject up = seed.getJSONObject("upgrade");
			return reply(1, "ok", new JSONObject().put("version", up.getInt("version"))
					.put("downurl", base + "files/update.apk").put("upgrade", up.getInt("upgrade")));
		}
		// ---- money
		case "Profit/getUserAchievement": {
			if (user == null) return fail("用户未登录");
			JSONArray today = new JSONArray(), all = new JSONArray();
			BigDecimal todayMoney = BigDecimal.ZERO;
			for (JSONObject in : user.income) {
				all.put(in);
				if (Instant.ofEpochSecond(in.getLong("time")).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now())) {
					today.put(in);
					todayMoney = todayMoney.add(new BigDecimal(in.getString("Fmoney")));
				}
			}
			return reply(1, "ok", new JSONObject().put("today_money", money(todayMoney)).put("all_money", money(user.total))
					.put("today_list", today).put("all_list", all));
		}
		case "User/profitRanking": {
			if (user == null) return fail("用户未登录");
			List<User> ranked = new ArrayList<>(users.values());
			ranked.sort((a, b) -> b.total.compareTo(a.total));
			JSONArray data = new JSONArray();
			for (User u : ranked.subList(0, Math.min(20, ranked.size())))
				data.put(new JSONObject().put("Fid", u.p.getString("Fid")).put("Fnick", u.p.getString("Fnick"))
						.put("FtotalProfit", money(u.total)).put("Fsex", u.p.getString("Fsex")).put("Favatar", avatar(u)));
			return reply(1, "ok", data);
		}
		case "UserApp/getMyStudent": {
			if (user == null) return fail("用户未登录");
			JSONArray all = new JSONArray(), idle = new JSONArray();
			BigDecimal offer = BigDecimal.ZERO;
			for (User s : users.values())
				if (s.inviter.equals(user.p.getString("Fid"))) {
					offer = offer.add(s.offer);
					all.put(new JSONObject().put("Fnick", s.p.getString("Fnick")).put("Fid", s.p.getString("Fid"))
							.put("Foffer", money(s.offer)).put("Favatar", avatar(s)).put("Fsex", s.p.getString("Fsex")));
					if (s.income.isEmpty())
						idle.put(new JSONObject().put("Fnick", s.p.getString("Fnick")).put("Fmobile", s.p.getString("Faccount"))
								.put("Favatar", avatar(s)).put("Fsex", s.p.getString("Fsex")));
				}
			String sms = String.format(seed.getJSONObject("invite").getString("sms"), user.p.getString("FinviteCode"), inviteUrl(user));
			return reply(1, "ok", new JSONObject().put("total", all.length()).put("totalOffer", money(offer))
					.put("notActiveInvite", sms).put("allList", all).put("notActive", idle));
		}
		case "UserApp/appInviteCode": {
			if (user == null) return fail("用户未登录");
			JSONObject inv = seed.getJSONObject("invite"), data = new JSONObject();
			for (String k : new String[] { "Ftype", "Ftitle", "Fdesc", "Fwidth", "Fheight", "Ftop", "Fleft", "Fexplain" })
				data.put(k, inv.getString(k));
			return reply(1, "ok", data.put("Fimage", base + "files/img/poster.png").put("Freg", inviteUrl(user))
					.put("FinviteCode", user.p.getString("FinviteCode")).put("FshortUrl", inviteUrl(user)));
		}
		case "AdSend/getHeightList": {
			if (user == null) return fail("用户未登录");
			JSONArray data = new JSONArray();
			for (JSONObject ad : ads)
				if (ad.getInt("FsurplusNum") > 0) data.put(ad);
			return reply(1, "ok", data);
		}
		case "Withdraw/aviableMethods": {
			if (user == null) return fail("用户未登录");
			return reply(1, "ok", new JSONObject()
					.put("alipay", new JSONObject().put("id", 1).put("status", user.alipay.isEmpty() ? 0 : 1).put("nick", user.alipay))
					.put("weixin", new JSONObject().put("id", 2).put("status", user.weixin.isEmpty() ? 0 : 1).put("nick", user.weixin)));
		}
		case "Withdraw/addDraw": {
			if (user == null) return fail("用户未登录");
			BigDecimal amount;
			try {
				amount = new BigDecimal(f.getOrDefault("form[money]", "").trim());
			} catch (NumberFormatException e) {
				return fail("提现金额有误");
			}
			String pay = f.getOrDefault("form[type]", user.alipay.isEmpty() ? "2" : "1");
			if (user.p.getString("Faccount").isEmpty()) return fail("请先绑定手机号");
			if (user.p.getString("FrealName").isEmpty()) return fail("请先填写真实姓名");
			if ((pay.equals("1") ? user.alipay : user.weixin).isEmpty()) return fail(pay.equals("1") ? "请先绑定支付宝" : "请先绑定微信");
			if (amount.signum() <= 0) return fail("提现金额有误");
			if (amount.compareTo(user.profit) > 0) return fail("余额不足");
			user.profit = user.profit.subtract(amount);
			user.draws.add(new JSONObject().put("Fid", nextDraw++).put("FuserId", user.p.getString("Fid"))
					.put("FuserName", user.p.getString("FrealName")).put("Fmoney", money(amount)).put("Fstatus", "0")
					.put("FaddTime", date(now(), "yyyy-MM-dd HH:mm")).put("FpayStatus", "0")
					.put("FstausName", "审核中").put("FpayStatusName", pay.equals("1") ? "支付宝待打款" : "微信待打款"));
			return reply(1, "提现提交成功", new JSONObject().put("Fprofit", money(user.profit)));
		}
		case "Withdraw/getDrawList": {
			if (user == null) return fail("用户未登录");
			boolean asc = "asc".equals(f.get("form[sort]"));
			long id = number(f.getOrDefault("form[id]", "0"));
			JSONArray data = new JSONArray();
			for (int i = 0; i < user.draws.size() && data.length() < 10; i++) {
				JSONObject d = user.draws.get(asc ? i : user.draws.size() - 1 - i);
				if (asc ? d.getLong("Fid") > id : id <= 0 || d.getLong("Fid") < id) data.put(d);
			}
			return reply(1, "ok", data);
		}
		case "AlipayUtils/getSign": {
			JSONObject params = new JSONObject(seed.getJSONObject("alipay").toString());
			params.put("target_id", Long.toString(now(), 36) + random.nextInt(1000000));
			TreeMap<String, String> sorted = new TreeMap<>();
			for (java.util.Iterator<String> k = params.keys(); k.hasNext();) {
				String key = k.next();
				sorted.put(key, params.getString(key));
			}
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(sorted.toString().getBytes(StandardCharsets.UTF_8));
			return reply(1, "ok", new JSONObject().put("params", params).put("sign", Base64.getEncoder().encodeToString(digest)));
		}
		case "AlipayUtils/bindCallBack": {
			String code = f.getOrDefault("form[auth_code]", ""), account = f.getOrDefault("form[user_id]", "");
			if (user == null) return fail("用户未登录");
			if (code.isEmpty() || account.isEmpty()) return fail("授权失败");
			user.alipay = "支付宝用户" + account.substring(Math.max(0, account.length() - 4));
			return reply(1, "授权成功", null);
		}
		case "AlipayUtils/unbind": {
			if (user == null) return fail("用户未登录");
			boolean ali = "1".equals(f.get("form[type]"));
			if ((ali ? user.alipay : user.weixin).isEmpty()) return fail("尚未绑定");
			if (ali) user.alipay = "";
			else user.weixin = "";
			return reply(1, "解绑成功", null);
		}
		case "Redpackets/isReceive":
			if (user == null) return fail("用户未登录");
			return reply(user.p.getString("FisReceivePacket").equals("1") ? 1 : 2, "ok", null);
		default:
			return fail("接口不存在");
		}
	}

	// ---- the pages the app opens by URL

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	/** A page by name; "user" is the account named by the cookie ucoo, "post" tells a form or bridge post. */
	String page(String name, Map<String, String> f, User user, boolean post) throws Exception {
		JSONObject it = items.get(f.getOrDefault("id", ""));
		switch (name) {
		case "article": {
			if (it == null) return null;
			StringBuilder b = new StringBuilder("<p>" + esc(it.getString("Fcome")) + " " + date(it.getLong("FaddTime"), "yyyy-MM-dd HH:mm") + "</p>");
			if (!it.getString("FvedioUrl").isEmpty())
				b.append("<video controls width=\"100%\" src=\"").append(it.getString("FvedioUrl")).append("\"></video>");
			b.append("<p>").append(esc(it.optString("body"))).append("</p>");
			JSONArray images = it.getJSONArray("Fimages");
			for (int i = 0; i < images.length(); i++)
				b.append("<img width=\"100%\" src=\"").append(images.getJSONObject(i).getString("image")).append("\">");
			return html(it.getString("Ftitle"), b.toString());
		}
		case "comment": {
			if (it == null) return null;
			StringBuilder b = new StringBuilder();
			int n = 0;
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject c = comments.get(i);
				if (!c.getString("FnewsId").equals(it.getString("Fid"))) continue;
				n++;
				b.append("<p><b>").append(esc(c.getString("FuserName"))).append("</b> ")
						.append(date(c.getLong("FaddTime"), "MM-dd HH:mm")).append(" 赞").append(c.getString("Fpraise"))
						.append("<br>").append(esc(c.getString("Fcontent"))).append("</p>");
			}
			if (n == 0) b.append("<p>还没有评论</p>");
			b.append("<script>if(window.ajax)ajax.commentNum('").append(n).append("');</script>");
			return html("评论（" + n + "）", b.toString());
		}
		case "talk": {
			// The chat page: the app calls sendTalk(text), which posts it here through its bridge. The app
			// shows it with no base address, so the script names this address itself.
			if (post && user != null && !f.getOrDefault("text", "").trim().isEmpty()) {
				user.talk.add(f.get("text").trim());
				return reply(1, "ok", new JSONArray(user.talk)).toString();
			}
			StringBuilder b = new StringBuilder("<div id=\"talk\">");
			for (String line : user == null ? new ArrayList<String>() : user.talk) b.append("<p>").append(esc(line)).append("</p>");
			return html("在线客服", b.append("</div><p>客服会尽快回复你的留言。</p><script>function sendTalk(t){"
					+ "var p=document.createElement('p');p.textContent=t;document.getElementById('talk').appendChild(p);"
					+ "if(window.ajax)ajax.post('" + base + "page/talk',JSON.stringify({text:t}),'talked','talked');}function talked(r){}</script>").toString());
		}
		case "prize": {
			// The red packet: opened once per account, through the app's bridge post with the cookie.
			if (post) {
				if (user == null) return fail("用户未登录").toString();
				if (user.p.getString("FisReceivePacket").equals("1")) return fail("红包已领取").toString();
				user.p.put("FisReceivePacket", "1");
				credit(user, new BigDecimal(seed.getString("redPacket")), "新人红包");
				return reply(1, "领取成功", new JSONObject().put("money", seed.getString("redPacket"))).toString();
			}
			boolean taken = user != null && user.p.getString("FisReceivePacket").equals("1");
			return html("新人红包", taken ? "<p>红包已领取</p>" : "<p id=\"r\">" + seed.getString("redPacket")
					+ " 元红包等你领取</p><button onclick=\"ajax.post(location.href,'{}','opened','opened')\">领取</button>"
					+ "<script>function opened(r){document.getElementById('r').textContent='已领取';}</script>");
		}
		case "ad": {
			for (JSONObject ad : ads)
				if (ad.getString("Fid").equals(f.get("id")))
					return html(ad.getString("Ftitle"), "<p>" + esc(ad.getString("Fcontent")) + "</p><img width=\"100%\" src=\"" + ad.getString("Fimage") + "\">");
			return null;
		}
		case "invite":
			return invite(f, post);
		default: {
			JSONArray p = seed.getJSONObject("pages").optJSONArray(name);
			return p == null ? null : html(p.getString(0), "<p>" + esc(p.getString(1)) + "</p>");
		}
		}
	}

	/** The link the app shares: a friend registers here with the inviter's code. */
	String invite(Map<String, String> f, boolean post) throws Exception {
		String code = f.getOrDefault("code", ""), phone = f.getOrDefault("account", "").trim(), note = "";
		User inviter = null;
		for (User u : users.values())
			if (u.p.getString("FinviteCode").equalsIgnoreCase(code)) inviter = u;
		if (post) {
			Map<String, String> form = new HashMap<>();
			form.put("form[mobile]", phone);
			form.put("form[account]", phone);
			form.put("form[password]", f.getOrDefault("password", ""));
			form.put("form[messageCode]", f.getOrDefault("messageCode", ""));
			JSONObject r = (JSONObject) call(f.containsKey("sms") ? "User/getMessageCode" : "UserApp/addNewUser", form);
			if (!f.containsKey("sms") && r.getInt("status") == 1 && inviter != null)
				users.get(r.getJSONObject("data").getString("Fid")).inviter = inviter.p.getString("Fid");
			note = "<p>" + esc(r.getString("msg")) + "</p>";
		}
		String field = "<input type=\"hidden\" name=\"code\" value=\"" + esc(code) + "\">";
		return html("注册", note + (inviter == null ? "" : "<p>邀请码 " + esc(inviter.p.getString("FinviteCode")) + "</p>")
				+ "<form method=\"post\">" + field + "手机号 <input name=\"account\" value=\"" + esc(phone) + "\">"
				+ "<button name=\"sms\" value=\"1\">获取验证码</button><br>验证码 <input name=\"messageCode\"><br>"
				+ "密码 <input type=\"password\" name=\"password\"><br><button>注册</button></form>");
	}
}
