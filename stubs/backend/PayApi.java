// Stand-in for the app's backend server, which can't be had: payment of an order with coupons,
// the user's coupons and the referral commission with its withdrawal.
package backend;

import static backend.BackendState.d;
import static backend.BackendState.fail;
import static backend.BackendState.i;
import static backend.BackendState.log;
import static backend.BackendState.money;
import static backend.BackendState.ok;
import static backend.BackendState.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PayApi {
	private final BackendState st;

	PayApi(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Function<Params, JsonElement>> r) {
		r.put("api_getCanUseCouponList", this::usableCoupons);
		r.put("api_order_save_discount", this::saveDiscount);
		r.put("api_getCouponList", this::coupons);
		r.put("api_commission_list", this::commissions);
		r.put("api_commission_apply", this::applyWithdrawal);
	}

	/** Unused, unexpired, owned, money reaches useMinFee, and scope any or the service servCode. */
	private static boolean usable(JsonObject c, int userId, double money, int servCode) {
		return i(c, "userId") == userId && !c.get("used").getAsBoolean() && d(c, "expires") > System.currentTimeMillis()
				&& money >= d(c, "useMinFee") && (i(c, "skillId") == 0 || i(c, "skillId") == servCode);
	}

	private static String amount(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
	}

	private JsonObject view(JsonObject c) {
		JsonObject v = new JsonObject();
		v.addProperty("id", i(c, "id"));
		v.addProperty("discount", amount(d(c, "discount")));
		v.addProperty("useMinFee", amount(d(c, "useMinFee")));
		v.addProperty("serverScopeString",
				"满" + amount(d(c, "useMinFee")) + "元可用，" + (i(c, "skillId") == 0 ? "全部服务" : "限" + st.skillName(i(c, "skillId"))));
		v.addProperty("invalidDateString", BackendState.date((long) d(c, "expires")));
		v.addProperty("action", c.get("used").getAsBoolean() ? "已使用"
				: d(c, "expires") > System.currentTimeMillis() ? "可使用" : "已过期");
		return v;
	}

	/** The service of an order with one worker (a labourer's skill id), else 0. */
	private static int servCode(JsonObject o) {
		JsonArray ws = o.getAsJsonArray("workers");
		return ws.size() == 1 ? i(ws.get(0).getAsJsonObject(), "skillname") : 0;
	}

	private JsonElement usableCoupons(Params p) {
		int uid = i(st.caller(p), "id");
		JsonArray list = new JsonArray();
		for (JsonObject c : st.coupons) {
			if (usable(c, uid, p.dbl("money", 0), p.integer("servCode", 0))) {
				list.add(view(c));
			}
		}
		JsonObject r = ok("");
		r.add("list", list);
		r.addProperty("canUseCount", Math.min(list.size(), i(st.settings, "maxCouponsPerOrder")));
		return r;
	}

	/**
	 * Fixes the amount of an order in service: orderMoney less the coupons in couponIds ("/3/7/").
	 * Nothing left to pay: paid at once, status 300. Else 200 and Alipay's notify settles it.
	 */
	private JsonElement saveDiscount(Params p) {
		JsonObject o = st.mustOrder(p.integer("id", 0));
		if (i(o, "status") != 1 || i(o, "cancelFlag") == 1) {
			throw fail(400, "订单当前不能支付");
		}
		double orderMoney = p.dbl("orderMoney", 0);
		if (orderMoney <= 0) {
			throw fail(400, "请输入正确的支付金额");
		}
		double discount = 0;
		int count = 0;
		for (String id : p.str("couponIds").split("/")) {
			if (id.isEmpty()) {
				continue;
			}
			JsonObject c = st.coupon(id);
			if (c == null || !usable(c, i(o, "userId"), orderMoney, servCode(o))) {
				throw fail(400, "优惠券不可用");
			}
			discount += d(c, "discount");
			count++;
		}
		if (count > i(st.settings, "maxCouponsPerOrder")) {
			throw fail(400, "每单最多使用" + i(st.settings, "maxCouponsPerOrder") + "张优惠券");
		}
		double real = Math.max(0, Math.round((orderMoney - discount) * 100) / 100.0);
		o.addProperty("orderMoney", orderMoney);
		o.addProperty("discount", -discount);
		o.addProperty("couponIds", p.str("couponIds"));
		o.addProperty("realMoney", money(real));
		if (real <= 0) {
			st.markPaid(o);
			JsonObject r = ok("支付成功");
			r.addProperty("status", 300);
			return r;
		}
		log("order " + i(o, "id") + " awaits Alipay: " + money(real) + " for " + s(o, "orderNo")
				+ "; alipayNotify(orderNo, \"TRADE_SUCCESS\") settles it");
		JsonObject r = ok("请支付" + money(real) + "元");
		r.addProperty("orderNo", s(o, "orderNo"));
		r.addProperty("realMoney", real);
		return r;
	}

	/** The user's coupons, newest first, under data.list; all in one page unless pageSize is sent. */
	private JsonElement coupons(Params p) {
		int uid = i(st.caller(p), "id");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : BackendState.newestOf(st.coupons, "userId", uid)) {
			rows.add(view(c));
		}
		JsonObject data = new JsonObject();
		data.add("list", BackendState.page(rows, p, data, "pages", Integer.MAX_VALUE));
		JsonObject r = ok("");
		r.add("data", data);
		return r;
	}

	/** Commission rows with isGet 1 (paid out) or 0 (pending), plus the totals and isApply. */
	private JsonElement commissions(Params p) {
		int uid = i(st.caller(p), "id");
		int isGet = p.integer("isGet", -1);
		double canGet = 0, hasGet = 0;
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : BackendState.newestOf(st.commissions, "userId", uid)) {
			if (i(c, "isGet") == 1) {
				hasGet += d(c, "getMoney");
			} else {
				canGet += d(c, "getMoney");
			}
			if (isGet < 0 || i(c, "isGet") == isGet) {
				rows.add(c);
			}
		}
		JsonObject r = ok("");
		r.addProperty("canGet", money(canGet));
		r.addProperty("hasGet", money(hasGet));
		r.addProperty("isApply", st.withdrawApplications.contains(uid) ? 1 : 0);
		r.add("lst", BackendState.page(rows, p, r, "totalPage"));
		return r;
	}

	/** A withdrawal application for the pending commission; settleCommission pays it out. */
	private JsonElement applyWithdrawal(Params p) {
		int uid = i(st.caller(p), "id");
		if (st.withdrawApplications.contains(uid)) {
			throw fail(400, "提现申请中，请耐心等待");
		}
		double canGet = 0;
		for (JsonObject c : st.commissions) {
			canGet += i(c, "userId") == uid && i(c, "isGet") == 0 ? d(c, "getMoney") : 0;
		}
		if (canGet <= 0) {
			throw fail(400, "暂无可提现的提成");
		}
		st.withdrawApplications.add(uid);
		log("user " + uid + " applied to withdraw " + money(canGet) + "; settleCommission(" + uid + ") pays it out");
		return ok("提现申请已提交");
	}
}
