// Stand-in for the app's backend server, which can't be had: home page and reference data (skills,
// home buttons, adverts, areas, fee page, app version) and the simple web pages those link to.
package backend;

import static backend.BackendState.fail;
import static backend.BackendState.i;
import static backend.BackendState.ok;
import static backend.BackendState.s;

import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CatalogueApi {
	private final BackendState st;

	CatalogueApi(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Function<Params, JsonElement>> r) {
		r.put("api_home_list", this::homeList);
		r.put("api_advertise_list", this::adverts);
		r.put("api_skill_list", this::skillList);
		r.put("api_area_all_city", p -> st.areas);
		r.put("api_get_version", this::version);
		r.put("api_single_page_detail", this::feePage);
	}

	private JsonElement homeList(Params p) {
		JsonObject r = ok("");
		r.add("skills", st.skills);
		r.add("buttons", st.buttons);
		return r;
	}

	/** The adverts still running. */
	private JsonElement adverts(Params p) {
		JsonArray data = new JsonArray();
		for (JsonElement e : st.adverts) {
			if (BackendState.d(e.getAsJsonObject(), "toDate") >= System.currentTimeMillis()) {
				data.add(e);
			}
		}
		JsonObject r = ok("");
		r.add("data", data);
		return r;
	}

	private JsonElement skillList(Params p) {
		JsonObject r = ok("");
		r.add("result", st.skills);
		return r;
	}

	/** The newest version for the os (2 Android) and app (1 this app). */
	private JsonElement version(Params p) {
		JsonObject best = null;
		for (JsonElement e : st.versions) {
			JsonObject v = e.getAsJsonObject();
			if (i(v, "osType") == p.integer("os", 2) && i(v, "appType") == p.integer("app", 1)
					&& (best == null || i(v, "versionSequ") > i(best, "versionSequ"))) {
				best = v;
			}
		}
		JsonObject r = ok("");
		r.add("version", BackendState.must(best, 404, "暂无版本信息"));
		return r;
	}

	private JsonElement feePage(Params p) {
		JsonObject r = ok("");
		r.addProperty("url", s(st.settings, "feeIntroUrl"));
		return r;
	}

	/** GET /page/NAME: a seeded page, or page/worker?id=N for a worker's personal page. */
	String page(String name, Params p) {
		if (name.equals("worker")) {
			JsonObject w = st.worker(p.integer("id", 0));
			if (w != null) {
				return html(s(w, "userName") + "个人主页", BackendState.TYPE_NAMES[i(w, "workerType")] + "，" + s(w, "age") + "岁，"
						+ s(w, "address") + "。" + s(w, "remark") + "。评分" + s(w, "point") + "，电话" + s(w, "telphone") + "。");
			}
		}
		JsonObject page = st.pages.getAsJsonObject(name);
		return page == null ? html("页面不存在", name) : html(s(page, "title"), s(page, "body"));
	}

	/** clean_share_order?orderId=..&myInvitation=..: the page a WeChat share opens. */
	String sharePage(Params p) {
		JsonObject o = st.order(p.integer("orderId", 0));
		String text = o == null ? "" : "订单" + s(o, "orderNo") + "，" + s(o, "statusName") + "。";
		String code = p.str("myInvitation");
		return html("我刚刚完成一笔装修交易", text + "下载应用，注册时填写邀请码 " + code + " 即可获得优惠券。");
	}

	private static String html(String title, String body) {
		String t = title.replace("<", "&lt;"), b = body.replace("<", "&lt;");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>" + b
				+ "</p></body></html>";
	}
}
