// Stand-in for the app's backend server, which can't be had: worker search, worker detail and the
// user's collected workers.
package backend;

import static backend.BackendState.d;
import static backend.BackendState.fail;
import static backend.BackendState.i;
import static backend.BackendState.log;
import static backend.BackendState.must;
import static backend.BackendState.ok;
import static backend.BackendState.s;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class WorkerApi {
	private final BackendState st;

	WorkerApi(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Function<Params, JsonElement>> r) {
		r.put("api_worker_range_list", this::search);
		r.put("api_worker_detail", this::detail);
		r.put("api_collection_save", this::collect);
		r.put("api_collection_cancel", this::uncollect);
		r.put("api_collection_list", this::collection);
	}

	/** workerType 0-3 as is, 4 all, 5 all labourers, 6 managers and supervisors. */
	private static boolean typeMatches(int query, int type) {
		return query == 4 || query == type || query == 5 && type == 0 || query == 6 && (type == 1 || type == 3);
	}

	/** Metres between two points (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A worker as a list row: the skill, level and price of the matching skill entry (k). */
	private JsonObject row(JsonObject w, JsonObject k) {
		JsonObject row = st.userView(w);
		row.addProperty("skillId", k == null ? 0 : i(k, "skillId"));
		row.addProperty("skillName", k == null ? "" : st.skillName(i(k, "skillId")));
		row.addProperty("levelId", k == null ? "" : String.valueOf(i(k, "level")));
		row.addProperty("levelName", k == null ? "" : st.skillName(i(k, "level")));
		row.addProperty("price", k == null ? d(w, "price") : d(k, "price"));
		return row;
	}

	/**
	 * Filters by workerType (labourers also by skillId/levelId), workerName, phone, price1-price2 and
	 * distance (kilometres); sorts by locationType: 3 stars, 4 price up, 5 price down, 1 distance from
	 * home, 2 distance from the current position. "distance" is in kilometres from lat/lng.
	 */
	private JsonElement search(Params p) {
		int type = p.integer("workerType", 4);
		int skillId = p.integer("skillId", 0), levelId = p.integer("levelId", -1);
		int sort = p.integer("locationType", 3);
		double lat = p.dbl("lat", 0), lng = p.dbl("lng", 0);
		boolean located = lat != 0 || lng != 0;
		double price1 = p.dbl("price1", 0), price2 = p.dbl("price2", 0), within = p.dbl("distance", 0);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject w : st.users) {
			int t = i(w, "workerType");
			if (t < 0 || !typeMatches(type, t) || !s(w, "userName").contains(p.str("workerName"))
					|| !s(w, "telphone").contains(p.str("phone"))) {
				continue;
			}
			JsonObject k = BackendState.skillEntry(w, skillId, levelId);
			if (t == 0 && k == null) {
				continue;
			}
			JsonObject row = row(w, t == 0 ? k : null);
			double price = d(row, "price");
			double metres = !located ? 0 : sort == 2 ? distance(lat, lng, d(w, "currentLat"), d(w, "currentLng"))
					: distance(lat, lng, d(w, "lat"), d(w, "lng"));
			if (price1 > 0 && price < price1 || price2 > 0 && price > price2 || within > 0 && located && metres > within * 1000) {
				continue;
			}
			row.addProperty("distance", Math.round(metres / 10) / 100.0);
			rows.add(row);
		}
		Comparator<JsonObject> order;
		if (sort == 4 || sort == 5) {
			order = Comparator.comparingDouble(r -> d(r, "price"));
			order = sort == 5 ? order.reversed() : order;
		} else if ((sort == 1 || sort == 2) && located) {
			order = Comparator.comparingDouble(r -> d(r, "distance"));
		} else {
			order = Comparator.comparingDouble(r -> -d(r, "point"));
		}
		rows.sort(order.thenComparingInt(r -> i(r, "id")));
		JsonObject r = ok("");
		r.add("workers", BackendState.page(rows, p, r, "totalPage"));
		return r;
	}

	private JsonObject worker(Params p, String key) {
		return must(st.worker(p.integer(key, 0)), 404, "师傅不存在");
	}

	private JsonElement detail(Params p) {
		JsonObject r = ok("");
		r.add("worker", st.userView(worker(p, "workerId")));
		return r;
	}

	private JsonElement collect(Params p) {
		int uid = i(st.caller(p), "id");
		JsonObject w = worker(p, "mwid");
		if (!st.collected(uid).add(i(w, "id"))) {
			throw fail(400, "已收藏过这位师傅");
		}
		log("user " + uid + " collected worker " + i(w, "id"));
		return ok("收藏成功");
	}

	private JsonElement uncollect(Params p) {
		int uid = i(st.caller(p), "id");
		if (!st.collected(uid).remove(p.integer("mwid", 0))) {
			throw fail(400, "没有收藏这位师傅");
		}
		return ok("已取消收藏");
	}

	/**
	 * One page (pageNo, pageSize) of the collected workers in the order collected, each with mwid,
	 * levelid, levelname and price; "pages" is the page count.
	 */
	private JsonElement collection(Params p) {
		List<JsonObject> rows = new ArrayList<>();
		for (int id : st.collected(i(st.caller(p), "id"))) {
			JsonObject w = st.user(id);
			JsonObject row = row(w, BackendState.skillEntry(w, 0, 0));
			row.addProperty("mwid", id);
			row.addProperty("levelid", s(row, "levelId"));
			row.addProperty("levelname", s(row, "levelName"));
			rows.add(row);
		}
		JsonObject r = ok("");
		JsonObject data = new JsonObject();
		data.add("lst", BackendState.page(rows, p, r, "pages"));
		r.add("data", data);
		return r;
	}
}
