// Stand-in for the app's backend server, which can't be had: the data it keeps in memory, seeded
// from data.json, and the plain calls of the parties outside the app (SMS gateway, workers, Alipay,
// back office). The app never calls those; tests do.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class BackendState {
	/** A failed call; the server answers it as {"status":status,"msg":text,"reason":text}. */
	static final class ApiError extends RuntimeException {
		final int status;

		ApiError(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** Order status names by status: 0 new, 1 in service, 2 closed or cancelled, 3 finished and paid. */
	static final String[] STATUS_NAMES = { "待接单", "服务中", "已取消", "已完成" };
	/** Worker type names by workerType 0-3. */
	static final String[] TYPE_NAMES = { "散工", "项目经理", "设计师", "监理" };
	/** User keys that stay on the server. */
	private static final String[] PRIVATE_KEYS = { "password", "inviterId", "devicetoken", "ratingCount" };

	final String base;
	final JsonObject settings, pages;
	final JsonArray skills, areas, adverts, buttons, versions;
	final List<JsonObject> users = new ArrayList<>();
	final List<JsonObject> orders = new ArrayList<>();
	final List<JsonObject> messages = new ArrayList<>();
	final List<JsonObject> coupons = new ArrayList<>();
	final List<JsonObject> commissions = new ArrayList<>();
	final List<JsonObject> suggestions = new ArrayList<>();
	/** Login token → user id; tokens never expire. */
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Set<String> verifiedPhones = new HashSet<>();
	/** User id → collected worker ids. */
	final Map<Integer, Set<Integer>> collections = new HashMap<>();
	/** Users with a withdrawal application that the back office has not settled yet. */
	final Set<Integer> withdrawApplications = new HashSet<>();
	/** Uploaded pictures by path under /pic/. */
	final Map<String, byte[]> uploads = new HashMap<>();
	private int lastId = 1000;

	/** @param base this server's URL ending in "/", put in place of "${base}" in the seed */
	BackendState(String base) {
		this.base = base;
		String text = new String(resource("data.json"), StandardCharsets.UTF_8).replace("${base}", base);
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		settings = seed.getAsJsonObject("settings");
		pages = seed.getAsJsonObject("pages");
		skills = seed.getAsJsonArray("skills");
		areas = seed.getAsJsonArray("areas");
		adverts = seed.getAsJsonArray("adverts");
		buttons = seed.getAsJsonArray("buttons");
		versions = seed.getAsJsonArray("versions");
		for (JsonElement e : seed.getAsJsonArray("users")) {
			users.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("coupons")) {
			JsonObject c = e.getAsJsonObject();
			grantCoupon(i(c, "userId"), d(c, "discount"), d(c, "useMinFee"), i(c, "skillId"), i(c, "days"));
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			addMessage(i(m, "uid"), s(m, "title"), s(m, "content"));
		}
	}

	/** A file of this package: from the class path under /backend/, else from stubs/backend/. */
	static byte[] resource(String name) {
		try (InputStream in = BackendState.class.getResourceAsStream("/backend/" + name)) {
			return in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/backend", name));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- the parties outside the app ----

	/** The SMS gateway: the last code sent to this phone, kept until the phone is registered, or null. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** A worker takes an order: he joins its workers and the order moves to 1 (in service). */
	public synchronized void takeOrder(int orderId, int workerId) {
		JsonObject o = mustOrder(orderId);
		JsonObject w = worker(workerId);
		if (w == null) {
			throw new IllegalArgumentException("no worker " + workerId);
		}
		if (orderWorker(o, workerId) == null) {
			o.getAsJsonArray("workers").add(orderWorker(w, i(o, "skillId"), i(o, "levelId")));
		}
		setStatus(o, 1);
		log("worker " + workerId + " took order " + orderId);
		addMessage(i(o, "userId"), "订单已接单", s(w, "userName") + "已接下您的订单" + s(o, "orderNo") + "，请保持电话畅通。");
	}

	/** A worker or the back office moves an order on (0 new, 1 in service, 2 closed, 3 finished). */
	public synchronized void setOrderStatus(int orderId, int status) {
		JsonObject o = mustOrder(orderId);
		// Moving the order on settles a pending cancel request (to 2: agreed, else declined).
		o.addProperty("cancelFlag", 0);
		setStatus(o, status);
		log("order " + orderId + " status " + status);
		addMessage(i(o, "userId"), "订单状态更新", "您的订单" + s(o, "orderNo") + "：" + s(o, "statusName"));
	}

	/** Alipay's server reports a payment; true when the order is known and now paid. */
	public synchronized boolean alipayNotify(String outTradeNo, String tradeStatus) {
		log("alipay notify " + outTradeNo + " " + tradeStatus);
		if (!"TRADE_SUCCESS".equals(tradeStatus) && !"TRADE_FINISHED".equals(tradeStatus)) {
			return false;
		}
		for (JsonObject o : orders) {
			if (s(o, "orderNo").equals(outTradeNo)) {
				if (i(o, "status") != 3) {
					markPaid(o);
				}
				return true;
			}
		}
		return false;
	}

	/** The back office pays out a user's pending commission and closes the withdrawal application. */
	public synchronized double settleCommission(int userId) {
		double sum = 0;
		for (JsonObject c : commissions) {
			if (i(c, "userId") == userId && i(c, "isGet") == 0) {
				c.addProperty("isGet", 1);
				c.addProperty("showGetTime", time(System.currentTimeMillis()));
				sum += d(c, "getMoney");
			}
		}
		withdrawApplications.remove(userId);
		log("commission settled for user " + userId + ": " + money(sum));
		if (sum > 0) {
			addMessage(userId, "提现到账", "您的提成" + money(sum) + "元已提现。");
		}
		return sum;
	}

	/** A message sent to a user (the app lists it, counts it while unread); returns its id. */
	public synchronized int addMessage(int userId, String title, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId());
		m.addProperty("uid", userId);
		m.addProperty("title", title);
		m.addProperty("content", content);
		m.addProperty("ctime", time(System.currentTimeMillis()));
		m.addProperty("state", 0);
		messages.add(m);
		log("message to user " + userId + ": " + title + " / " + content);
		return i(m, "id");
	}

	/** The back office publishes a new Android version of the app, which api_get_version then offers. */
	public synchronized void publishVersion(int versionSequ, String versionName) {
		JsonObject v = new JsonObject();
		v.addProperty("id", nextId());
		v.addProperty("appType", 1);
		v.addProperty("osType", 2);
		v.addProperty("downloadURL", base + "download/Canes_android" + versionSequ + ".apk");
		v.addProperty("loadInfo", "");
		v.addProperty("versionName", versionName);
		v.addProperty("versionSequ", versionSequ);
		versions.add(v);
		log("version " + versionName + " (" + versionSequ + ") published");
	}

	/** The back office grants a coupon; skillId 0 means any service. Returns its id. */
	public synchronized int grantCoupon(int userId, double discount, double useMinFee, int skillId, int days) {
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId());
		c.addProperty("userId", userId);
		c.addProperty("discount", discount);
		c.addProperty("useMinFee", useMinFee);
		c.addProperty("skillId", skillId);
		c.addProperty("expires", System.currentTimeMillis() + days * 86400000L);
		c.addProperty("used", false);
		coupons.add(c);
		log("coupon " + i(c, "id") + " for user " + userId + ": " + money(discount) + " off from " + money(useMinFee));
		return i(c, "id");
	}

	/** A user by phone or login name, as stored (null when none). */
	public synchronized JsonObject findUser(String phoneOrLoginName) {
		for (JsonObject u : users) {
			if (phoneOrLoginName.equals(s(u, "telphone")) || phoneOrLoginName.equals(s(u, "loginName"))) {
				return u;
			}
		}
		return null;
	}

	public synchronized JsonObject order(int id) {
		for (JsonObject o : orders) {
			if (i(o, "id") == id) {
				return o;
			}
		}
		return null;
	}

	/** A user's orders, oldest first. */
	public synchronized List<JsonObject> ordersOf(int userId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : orders) {
			if (i(o, "userId") == userId) {
				list.add(o);
			}
		}
		return list;
	}

	public synchronized List<JsonObject> suggestions() {
		return new ArrayList<>(suggestions);
	}

	// ---- shared by the handlers ----

	int nextId() {
		return ++lastId;
	}

	JsonObject user(int id) {
		for (JsonObject u : users) {
			if (i(u, "id") == id) {
				return u;
			}
		}
		return null;
	}

	/** A user who is a worker (workerType 0-3), or null. */
	JsonObject worker(int id) {
		JsonObject w = user(id);
		return w == null || i(w, "workerType") < 0 ? null : w;
	}

	/**
	 * The calling user, under the id name the caller uses (userId, uid, userid, ssid), else by
	 * token; fails when none is found.
	 */
	JsonObject caller(Params p) {
		for (String key : new String[] { "userId", "uid", "userid" }) {
			if (p.has(key)) {
				return must(user(p.integer(key, 0)), 401, "用户不存在，请重新登录");
			}
		}
		if (p.has("ssid")) {
			for (JsonObject u : users) {
				if (p.str("ssid").equals(s(u, "ssid"))) {
					return u;
				}
			}
			throw fail(401, "登录信息无效，请重新登录");
		}
		Integer id = tokens.get(p.str("token"));
		return must(id == null ? null : user(id), 401, "请先登录");
	}

	/** A user as the app sees it: no server-only keys, worker skills spelled out. */
	JsonObject userView(JsonObject u) {
		JsonObject v = u.deepCopy();
		for (String key : PRIVATE_KEYS) {
			v.remove(key);
		}
		if (u.has("skillList")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : u.getAsJsonArray("skillList")) {
				JsonObject k = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("skillId", i(k, "skillId"));
				row.addProperty("skillname", skillName(i(k, "skillId")));
				row.addProperty("level", i(k, "level"));
				row.addProperty("levelname", skillName(i(k, "level")));
				row.addProperty("workerId", i(u, "id"));
				row.addProperty("price", i(k, "price"));
				list.add(row);
			}
			v.add("skillList", list);
		}
		return v;
	}

	/** A skill or a level by id, or null. */
	JsonObject skill(int id) {
		for (JsonElement e : skills) {
			JsonObject k = e.getAsJsonObject();
			if (i(k, "id") == id) {
				return k;
			}
			for (JsonElement l : k.getAsJsonArray("list")) {
				if (i(l.getAsJsonObject(), "id") == id) {
					return l.getAsJsonObject();
				}
			}
		}
		return null;
	}

	String skillName(int id) {
		JsonObject k = skill(id);
		return k == null ? "" : s(k, "skillName");
	}

	/** The worker's skill entry for this skill and level (each ignored when ≤ 0), or null. */
	static JsonObject skillEntry(JsonObject w, int skillId, int levelId) {
		if (!w.has("skillList")) {
			return null;
		}
		for (JsonElement e : w.getAsJsonArray("skillList")) {
			JsonObject k = e.getAsJsonObject();
			if ((skillId <= 0 || i(k, "skillId") == skillId) && (levelId <= 0 || i(k, "level") == levelId)) {
				return k;
			}
		}
		return null;
	}

	/** The worker's skill entry for this skill and level, else his first one, or null when he has none. */
	static JsonObject skillFor(JsonObject w, int skillId, int levelId) {
		JsonObject k = skillEntry(w, skillId, levelId);
		return k != null ? k : skillEntry(w, 0, 0);
	}

	/** A worker's entry in an order's "workers", with no rating yet. */
	JsonObject orderWorker(JsonObject w, int skillId, int levelId) {
		JsonObject ow = new JsonObject();
		ow.addProperty("workerId", i(w, "id"));
		ow.addProperty("workerName", s(w, "userName"));
		ow.addProperty("gender", s(w, "gender"));
		ow.addProperty("age", s(w, "age"));
		ow.addProperty("phoneNum", s(w, "telphone"));
		int type = i(w, "workerType");
		JsonObject k = skillFor(w, skillId, levelId);
		if (type == 0 && k != null) {
			ow.addProperty("skillname", i(k, "skillId"));
			ow.addProperty("skillstring", skillName(i(k, "skillId")));
			ow.addProperty("levelstring", skillName(i(k, "level")));
		} else {
			ow.addProperty("skillstring", TYPE_NAMES[Math.max(0, type)]);
			ow.addProperty("levelstring", "");
		}
		ow.addProperty("star", 0);
		ow.addProperty("ctt", "");
		return ow;
	}

	static JsonObject orderWorker(JsonObject o, int workerId) {
		for (JsonElement e : o.getAsJsonArray("workers")) {
			if (i(e.getAsJsonObject(), "workerId") == workerId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The order, else the API error 404. */
	JsonObject mustOrder(int id) {
		return must(order(id), 404, "订单不存在");
	}

	/** A coupon by id, or null. */
	JsonObject coupon(String id) {
		for (JsonObject c : coupons) {
			if (s(c, "id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	void setStatus(JsonObject o, int status) {
		if (status < 0 || status > 3) {
			throw new IllegalArgumentException("order status " + status);
		}
		o.addProperty("status", status);
		if (status >= 2) {
			o.addProperty("cancelFlag", 0);
		}
		o.addProperty("statusName", i(o, "cancelFlag") == 1 ? "取消中" : STATUS_NAMES[status]);
		if (status == 3) {
			o.addProperty("showfinishTime", time(System.currentTimeMillis()));
		}
	}

	/** The order is paid: coupons used up, finished, the payer's inviter earns commission. */
	void markPaid(JsonObject o) {
		for (String id : s(o, "couponIds").split("/")) {
			JsonObject c = coupon(id);
			if (c != null) {
				c.addProperty("used", true);
			}
		}
		setStatus(o, 3);
		double real = d(o, "realMoney");
		JsonObject payer = user(i(o, "userId"));
		log("order " + i(o, "id") + " paid " + money(real));
		addMessage(i(o, "userId"), "支付成功", "订单" + s(o, "orderNo") + "已支付" + money(real) + "元，订单已完结。");
		int inviter = payer == null ? 0 : i(payer, "inviterId");
		if (inviter > 0 && real > 0) {
			double rate = d(settings, "commissionRate");
			double commission = Math.round(real * rate * 100) / 100.0;
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId());
			c.addProperty("userId", inviter);
			c.addProperty("fromId", i(payer, "id"));
			c.addProperty("fromName", s(payer, "userName"));
			c.addProperty("orderId", i(o, "id"));
			c.addProperty("originalMoney", real);
			c.addProperty("getMoney", commission);
			c.addProperty("currentDiscount", rate);
			c.addProperty("isGet", 0);
			c.addProperty("showCreateTime", time(System.currentTimeMillis()));
			c.addProperty("showGetTime", "");
			commissions.add(c);
			addMessage(inviter, "获得提成", s(payer, "userName") + "消费" + money(real) + "元，您获得提成" + money(commission) + "元。");
		}
	}

	/** The items whose key holds this id, newest (last stored) first. */
	static List<JsonObject> newestOf(List<JsonObject> all, String key, int id) {
		List<JsonObject> list = new ArrayList<>();
		for (int n = all.size() - 1; n >= 0; n--) {
			if (i(all.get(n), key) == id) {
				list.add(all.get(n));
			}
		}
		return list;
	}

	/** Items of one page (pageNo from 1, pageSize as sent, else 10) and the page count under totalKey. */
	static JsonArray page(List<JsonObject> all, Params p, JsonObject reply, String totalKey) {
		return page(all, p, reply, totalKey, 10);
	}

	static JsonArray page(List<JsonObject> all, Params p, JsonObject reply, String totalKey, int defaultSize) {
		long size = Math.max(1, p.integer("pageSize", defaultSize));
		long no = Math.max(1, p.integer("pageNo", 1));
		JsonArray items = new JsonArray();
		for (long k = (no - 1) * size; k < all.size() && k < no * size; k++) {
			items.add(all.get((int) k));
		}
		reply.addProperty(totalKey, (all.size() + size - 1) / size);
		return items;
	}

	// ---- small helpers ----

	static ApiError fail(int status, String msg) {
		return new ApiError(status, msg);
	}

	static <T> T must(T value, int status, String msg) {
		if (value == null) {
			throw fail(status, msg);
		}
		return value;
	}

	/** A success reply carrying msg and reason alike. */
	static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 200);
		r.addProperty("msg", msg);
		r.addProperty("reason", msg);
		return r;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String key) {
		return (int) d(o, key);
	}

	static double d(JsonObject o, String key) {
		try {
			return Double.parseDouble(s(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	Set<Integer> collected(int userId) {
		Set<Integer> set = collections.get(userId);
		if (set == null) {
			set = new LinkedHashSet<>();
			collections.put(userId, set);
		}
		return set;
	}
}
