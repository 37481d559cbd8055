// Stand-in for the app's backend server, which can't be had: orders (create, list, detail, cancel,
// complete), the appraisal of an order's worker and complaints.
package backend;

import static backend.BackendState.d;
import static backend.BackendState.fail;
import static backend.BackendState.i;
import static backend.BackendState.log;
import static backend.BackendState.money;
import static backend.BackendState.must;
import static backend.BackendState.ok;
import static backend.BackendState.s;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class OrderApi {
	private final BackendState st;

	OrderApi(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Function<Params, JsonElement>> r) {
		r.put("api_order_task", this::create);
		r.put("api_order_userlist", this::list);
		r.put("api_order_detail", this::detail);
		r.put("api_order_operate", this::operate);
		r.put("api_order_finish_now", this::finishNow);
		r.put("api_order_appraise", this::appraise);
		r.put("api_complain_save", this::complain);
	}

	/**
	 * A new order (status 0) booked from a worker, or with dataFrom 1 a task a manager publishes.
	 * realMoney starts at the worker's price times workerNum.
	 */
	private JsonElement create(Params p) {
		JsonObject u = st.caller(p);
		int dataFrom = p.integer("dataFrom", 0);
		if (dataFrom == 1 && i(u, "workerType") != 1) {
			throw fail(403, "只有项目经理可以发布任务");
		}
		if (!p.has("telphone")) {
			throw fail(400, "请填写联系电话");
		}
		JsonObject w = null;
		if (p.integer("workerId", 0) > 0) {
			w = must(st.worker(p.integer("workerId", 0)), 404, "所选师傅不存在");
		}
		int skillId = p.integer("skillId", 0), levelId = p.integer("levelId", 0);
		JsonObject k = w == null ? null : BackendState.skillFor(w, skillId, levelId);
		if (k != null && i(w, "workerType") == 0) {
			skillId = i(k, "skillId");
			levelId = i(k, "level");
		}
		int num = Math.max(1, p.integer("workerNum", 1));
		int id = st.nextId();
		long now = System.currentTimeMillis();
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + id);
		o.addProperty("userId", i(u, "id"));
		o.addProperty("dataFrom", dataFrom);
		o.addProperty("skillId", skillId);
		o.addProperty("levelId", levelId);
		o.addProperty("workerNum", num);
		o.addProperty("userName", p.has("contact") ? p.str("contact") : s(u, "userName"));
		o.addProperty("telphone", p.str("telphone"));
		o.addProperty("address", p.str("address"));
		o.addProperty("lat", p.dbl("lat", 0));
		o.addProperty("lng", p.dbl("lng", 0));
		o.addProperty("showworkTime", p.str("workTime"));
		o.addProperty("showorderTime", BackendState.time(now));
		o.addProperty("mark", p.str("mark"));
		double price = w == null ? 0 : k != null && i(w, "workerType") == 0 ? d(k, "price") : d(w, "price");
		o.addProperty("realMoney", money(price * num));
		o.addProperty("cancelFlag", 0);
		o.addProperty("complainPhoneNum", s(st.settings, "complainPhoneNum"));
		JsonArray workers = new JsonArray();
		if (w != null) {
			workers.add(st.orderWorker(w, skillId, levelId));
		}
		o.add("workers", workers);
		st.setStatus(o, 0);
		st.orders.add(o);
		log("order " + id + " (" + s(o, "orderNo") + ") by user " + i(u, "id") + (w == null ? "" : " for worker " + i(w, "id"))
				+ "; a worker takes it with takeOrder(" + id + ", workerId)");
		st.addMessage(i(u, "id"), "订单已提交", "您的订单" + s(o, "orderNo") + "已提交，等待" + (w == null ? "师傅" : s(w, "userName")) + "接单。");
		JsonObject r = ok("订单提交成功");
		r.addProperty("orderId", id);
		r.addProperty("orderNo", s(o, "orderNo"));
		return r;
	}

	/** The user's orders, newest first; orderType -1 all, 1 open (status 0/1), 2 history (2/3). */
	private JsonElement list(Params p) {
		int uid = i(st.caller(p), "id");
		int type = p.integer("orderType", -1);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : BackendState.newestOf(st.orders, "userId", uid)) {
			int status = i(o, "status");
			if (type == 1 && status > 1 || type == 2 && status < 2) {
				continue;
			}
			JsonArray ws = o.getAsJsonArray("workers");
			StringBuilder names = new StringBuilder();
			for (JsonElement e : ws) {
				names.append(names.length() > 0 ? "," : "").append(s(e.getAsJsonObject(), "workerName"));
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", i(o, "id"));
			row.addProperty("orderNo", s(o, "orderNo"));
			row.addProperty("showorderTime", s(o, "showorderTime"));
			row.addProperty("workerName", names.length() > 0 ? names.toString() : "待派工");
			row.addProperty("skillName", i(o, "skillId") > 0 ? st.skillName(i(o, "skillId"))
					: ws.size() > 0 ? s(ws.get(0).getAsJsonObject(), "skillstring") : "");
			row.addProperty("levelName", st.skillName(i(o, "levelId")));
			row.addProperty("statusName", s(o, "statusName"));
			rows.add(row);
		}
		JsonObject r = ok("");
		r.add("list", BackendState.page(rows, p, r, "totalPages"));
		return r;
	}

	/**
	 * While the order is unpaid its fee is still the amount before coupons: a discount saved for a
	 * payment that did not go through is not taken off twice.
	 */
	private JsonElement detail(Params p) {
		JsonObject o = st.mustOrder(p.integer("orderId", 0));
		if (i(o, "status") != 3 && o.has("orderMoney")) {
			o = o.deepCopy();
			o.addProperty("realMoney", money(d(o, "orderMoney")));
		}
		JsonObject r = ok("");
		r.addProperty("paramValue", s(st.settings, "payNotice"));
		r.add("order", o);
		return r;
	}

	/**
	 * optype 1 cancels: a new order at once, one in service only once the worker agrees (cancelFlag
	 * 1 until setOrderStatus). optype 2 completes an order in service with the fee "money".
	 */
	private JsonElement operate(Params p) {
		JsonObject o = st.mustOrder(p.integer("orderId", 0));
		if (p.has("uid") && p.integer("uid", 0) != i(o, "userId")) {
			throw fail(403, "无权操作该订单");
		}
		int status = i(o, "status");
		if (p.integer("optype", 0) == 1) {
			if (status >= 2 || i(o, "cancelFlag") == 1) {
				throw fail(400, status >= 2 ? "订单已结束，无法取消" : "订单正在取消中");
			}
			if (status == 0) {
				st.setStatus(o, 2);
				st.addMessage(i(o, "userId"), "订单已取消", "您的订单" + s(o, "orderNo") + "已取消。");
				return ok("订单已取消");
			}
			o.addProperty("cancelFlag", 1);
			st.setStatus(o, 1);
			log("order " + i(o, "id") + " cancel requested; setOrderStatus(" + i(o, "id") + ", 2) confirms it");
			return ok("已提交取消申请，等待师傅确认");
		}
		if (p.integer("optype", 0) == 2) {
			if (status != 1 || i(o, "cancelFlag") == 1 || p.dbl("money", 0) <= 0) {
				throw fail(400, p.dbl("money", 0) <= 0 ? "请输入正确的金额" : "订单当前不能完工");
			}
			o.addProperty("realMoney", money(p.dbl("money", 0)));
			st.setStatus(o, 3);
			return ok("订单已完工");
		}
		throw fail(400, "未知操作");
	}

	/** A manager's task (dataFrom 1) in service is finished with the form field realMoney. */
	private JsonElement finishNow(Params p) {
		JsonObject o = st.mustOrder(p.integer("orderId", 0));
		if (i(o, "dataFrom") != 1) {
			throw fail(400, "只有项目经理发布的任务可以直接完工");
		}
		if (i(o, "status") != 1 || i(o, "cancelFlag") == 1) {
			throw fail(400, "订单当前不能完工");
		}
		o.addProperty("realMoney", money(p.dbl("realMoney", d(o, "realMoney"))));
		st.setStatus(o, 3);
		st.addMessage(i(o, "userId"), "任务已完工", "您的任务" + s(o, "orderNo") + "已确认完工，金额" + s(o, "realMoney") + "元。");
		return ok("任务已完工");
	}

	/**
	 * orderId, workerId, star 1-5, content: kept on the order's worker and folded into his point; a
	 * second appraisal of the same worker replaces the first.
	 */
	private JsonElement appraise(Params p) {
		JsonObject o = st.mustOrder(p.integer("orderId", 0));
		if (p.has("userId") && p.integer("userId", 0) != i(o, "userId")) {
			throw fail(403, "无权评价该订单");
		}
		JsonObject ow = must(BackendState.orderWorker(o, p.integer("workerId", 0)), 404, "该订单没有这位师傅");
		int star = (int) Math.round(p.dbl("star", 0));
		if (star < 1 || star > 5) {
			throw fail(400, "请选择1到5星");
		}
		JsonObject w = st.user(i(ow, "workerId"));
		int n = i(w, "ratingCount"), old = i(ow, "star");
		double sum = d(w, "point") * n - old + star;
		n += old > 0 ? 0 : 1;
		w.addProperty("point", Math.round(sum / n * 10) / 10.0);
		w.addProperty("ratingCount", n);
		ow.addProperty("star", star);
		ow.addProperty("ctt", p.str("content"));
		log("order " + i(o, "id") + ": worker " + i(w, "id") + " rated " + star + ", point now " + s(w, "point"));
		return ok("评价成功");
	}

	/** A complaint, kept on the user's order named by orderNo (once); without orderNo it is only logged. */
	private JsonElement complain(Params p) {
		JsonObject u = st.caller(p);
		if (!p.has("content")) {
			throw fail(400, "请输入投诉内容");
		}
		JsonObject c = new JsonObject();
		c.addProperty("userId", i(u, "id"));
		c.addProperty("content", p.str("content"));
		c.addProperty("type", p.integer("type", 1));
		c.addProperty("telphone", p.has("telphone") ? p.str("telphone") : s(u, "telphone"));
		c.addProperty("orderNo", p.str("orderNo"));
		c.addProperty("userName", p.has("userName") ? p.str("userName") : s(u, "userName"));
		c.addProperty("ctime", BackendState.time(System.currentTimeMillis()));
		if (p.has("orderNo")) {
			JsonObject o = null;
			for (JsonObject x : st.orders) {
				if (s(x, "orderNo").equals(p.str("orderNo")) && i(x, "userId") == i(u, "id")) {
					o = x;
				}
			}
			if (must(o, 404, "订单不存在").has("complain")) {
				throw fail(400, "该订单已投诉");
			}
			o.add("complain", c);
		}
		log("complaint by user " + i(u, "id") + (p.has("orderNo") ? " on order " + p.str("orderNo") : "") + ": " + p.str("content"));
		return ok("投诉已提交，我们会尽快处理");
	}
}
