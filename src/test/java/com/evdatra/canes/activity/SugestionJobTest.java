/*
 * Drives the suggestion flow under Robolectric against the in-process test backend: log in as user
 * 1, open the feedback row, then submit with empty text, with blank text and with real text. The
 * backend's stored suggestion list is counted first, so the test can show that refused attempts
 * add nothing and that the accepted text is stored with the logged-in user's id.
 */
package com.evdatra.canes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;

/** The feedback row of the personal centre and the suggestion screen. */
@RunWith(RobolectricTestRunner.class)
public class SugestionJobTest {

	@Test
	public void aSuggestionIsStoredAndEmptyTextIsRefused() {
		// The backend state is taken once; each later call to suggestions() reads the list as it
		// stands after the submits above it.
		BackendState st = TestBackend.start().state();
		TestBackend.login("13800000001", "123456");
		FirstFrameActivity main = TestBackend.main(3).get();
		main.findViewById(R.id.feedback).performClick();
		SugestionActivity screen = TestBackend.open(main, SugestionActivity.class);
		TextView text = (TextView) screen.findViewById(R.id.sugestion_text);
		// This is a baseline count, so the blank case is judged by "nothing added" whatever the
		// backend was seeded with.
		int stored = st.suggestions().size();

		screen.findViewById(R.id.sugestion_btn).performClick();
		// This toast is the app's own string resource, not a server message, so no wait is needed.
		assertEquals(screen.getString(R.string.reg_no_sugestion), ShadowToast.getTextOfLatestToast());
		// Blanks pass the screen's check; the server refuses them and the screen stays.
		text.setText("  ");
		screen.findViewById(R.id.sugestion_btn).performClick();
		// The server's refusal arrives asynchronously, hence waitToast rather than reading the
		// latest toast at once.
		TestBackend.waitToast("请输入反馈内容");
		assertFalse(screen.isFinishing());
		assertEquals(stored, st.suggestions().size());

		text.setText("希望增加夜间服务");
		screen.findViewById(R.id.sugestion_btn).performClick();
		TestBackend.waitToast("意见反馈成功");
		// A successful submit closes the screen.
		assertTrue(screen.isFinishing());
		List<JsonObject> all = st.suggestions();
		// The new suggestion is expected at the end of the stored list.
		JsonObject last = all.get(all.size() - 1);
		assertEquals("希望增加夜间服务", last.get("content").getAsString());
		// Id 1 is the account logged in above.
		assertEquals(1, last.get("userid").getAsInt());
	}
}
