// Stand-in for the app's backend server, which can't be had: the user's messages and the
// feedback ("suggestion") box.
package backend;

import static backend.BackendState.fail;
import static backend.BackendState.i;
import static backend.BackendState.log;
import static backend.BackendState.ok;

import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MessageApi {
	private final BackendState st;

	MessageApi(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Function<Params, JsonElement>> r) {
		r.put("api_message_list", this::list);
		r.put("api_message_info", this::info);
		r.put("api_message_num", this::unread);
		r.put("api_sugestion_add", this::suggest);
	}

	/** The user's messages, newest first: lst[] {id, title, content, ctime, state 0 unread / 1 read}. */
	private JsonElement list(Params p) {
		int uid = i(st.caller(p), "id");
		JsonObject r = ok("");
		r.add("lst", BackendState.page(BackendState.newestOf(st.messages, "uid", uid), p, r, "pages"));
		r.addProperty("pageNo", p.integer("pageNo", 1));
		return r;
	}

	/** One message, which is read from now on. */
	private JsonElement info(Params p) {
		int uid = i(st.caller(p), "id");
		for (JsonObject m : st.messages) {
			if (i(m, "id") == p.integer("id", 0) && i(m, "uid") == uid) {
				m.addProperty("state", 1);
				JsonObject r = ok("");
				r.add("obj", m);
				return r;
			}
		}
		throw fail(404, "消息不存在");
	}

	private JsonElement unread(Params p) {
		int uid = i(st.caller(p), "id");
		int num = 0;
		for (JsonObject m : st.messages) {
			num += i(m, "uid") == uid && i(m, "state") == 0 ? 1 : 0;
		}
		JsonObject r = ok("");
		r.addProperty("num", num);
		return r;
	}

	private JsonElement suggest(Params p) {
		JsonObject u = st.caller(p);
		if (!p.has("content")) {
			throw fail(400, "请输入反馈内容");
		}
		JsonObject s = new JsonObject();
		s.addProperty("id", st.nextId());
		s.addProperty("userid", i(u, "id"));
		s.addProperty("content", p.str("content"));
		s.addProperty("ctime", BackendState.time(System.currentTimeMillis()));
		st.suggestions.add(s);
		log("suggestion from user " + i(u, "id") + ": " + p.str("content"));
		return ok("意见反馈成功");
	}
}
