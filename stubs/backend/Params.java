// Stand-in for the app's backend server, which can't be had: one request's parameters.
package backend;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The keys of the form field "json" merged with every other form field, multipart text part and
 * query parameter. Values are read tolerantly: a number may arrive as text and the other way round.
 */
final class Params {
	final JsonObject map = new JsonObject();
	/** Multipart file parts by part name. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	String name = "";

	/** Merges the keys of a JSON object text; any other text adds nothing. */
	void mergeJson(String text) {
		JsonElement e;
		try {
			e = JsonParser.parseString(text);
		} catch (RuntimeException ex) {
			return;
		}
		if (e == null || !e.isJsonObject()) {
			return;
		}
		for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
			map.add(en.getKey(), en.getValue());
		}
	}

	void put(String key, String value) {
		map.addProperty(key, value);
	}

	String str(String key) {
		return BackendState.s(map, key).trim();
	}

	boolean has(String key) {
		return !str(key).isEmpty();
	}

	int integer(String key, int def) {
		return has(key) ? BackendState.i(map, key) : def;
	}

	double dbl(String key, double def) {
		return has(key) ? BackendState.d(map, key) : def;
	}
}
