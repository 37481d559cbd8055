package com.evdatra.canes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.WebUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

	/** Records what BaseTask hands to the screen. */
	static class Recorder implements BaseTask.DisplayDataInterface {
		/**
		 * The two lists are filled together, so entry i of fromCache belongs to reply i.
		 */
		final List<String> replies = new ArrayList<String>();
		final List<Boolean> fromCache = new ArrayList<Boolean>();

		@Override
		public void displayData(String retjson, boolean isCache, String backparams) {
			replies.add(retjson);
			fromCache.add(isCache);
		}

		/**
		 * Used with TestBackend.waitUntil. It becomes true once at least n replies have been
		 * recorded.
		 */
		Callable<Boolean> has(final int n) {
			return new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return replies.size() >= n;
				}
			};
		}
	}

	/** The cache lasts the whole run, so each test asks with its own key (the ignored "probe"). */
	private final long probe = System.nanoTime();

	private Recorder request(Context ctx, String url) throws Exception {
		JSONObject json = ConnectionUtil.getInstance(ctx).getGetConnectParamJson();
		json.put("all", "all");
		// JUnit creates a new test instance for each test method, so the probe and therefore the
		// cache key differ between tests but stay the same within one.
		json.put("probe", probe);
		Recorder rec = new Recorder();
		BaseTask task = new BaseTask(rec, ctx, null, url, null,
				ConnectionUtil.getInstance(ctx).getPostConnectParam(json), url);
		// With progress turned off, no dialog is shown while the task runs.
		task.setProgress(false);
		BaseTask.taskExecute(task);
		return rec;
	}

	@Test
	public void replyReachesDisplayDataAndTheNextRequestShowsTheCacheFirst() throws Exception {
		TestBackend.start();
		Context ctx = RuntimeEnvironment.getApplication();
		Recorder first = request(ctx, "api_skill_list");
		TestBackend.waitUntil("skill list", first.has(1));
		JSONObject reply = new JSONObject(first.replies.get(0));
		assertEquals(200, reply.getInt("status"));
		assertTrue(reply.getJSONArray("result").length() > 0);
		// The key is new to this test, so the first reply must be live.
		assertEquals(Boolean.FALSE, first.fromCache.get(0));

		// The same url and probe as the first request, so this request hits the cache entry that
		// the first one left.
		Recorder second = request(ctx, "api_skill_list");
		TestBackend.waitUntil("cached and live reply", second.has(2));
		// The cached copy arrives first and matches the first reply exactly, then a live reply
		// follows.
		assertEquals(Boolean.TRUE, second.fromCache.get(0));
		assertEquals(first.replies.get(0), second.replies.get(0));
		assertEquals(Boolean.FALSE, second.fromCache.get(1));
	}

	@Test
	public void serverThatIsNotThereGivesStatus500WithTheFailHint() throws Exception {
		// stop also clears the running server, so the start in the finally block builds a new
		// server on the same address.
		TestBackend.start().stop();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			Recorder rec = request(ctx, "api_home_list");
			TestBackend.waitUntil("failure reply", rec.has(1));
			// The last reply is the one checked, so any earlier delivery is ignored.
			JSONObject reply = new JSONObject(rec.replies.get(rec.replies.size() - 1));
			assertEquals(500, reply.getInt("status"));
			assertEquals(ctx.getString(R.string.http_fail_hint), reply.getString("msg"));
			assertEquals(ctx.getString(R.string.http_fail_hint), reply.getString("reason"));
		} finally {
			// Restarting in finally keeps the server up for later tests even when an assertion
			// above fails.
			String url = TestBackend.start().url();
			// The app's client may still pool connections to the stopped server, and the next test's
			// first request would fail on one; a GET, which the client retries, drops them.
			WebUtility.httpGet(url + "api_skill_list", null);
		}
	}
}
