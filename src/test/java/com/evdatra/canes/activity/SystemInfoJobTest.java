/*
 * Tests the about screen and the update screen under Robolectric. The first test opens the about
 * screen twice. The first time, the backend's version matches the installed 1.0 and no prompt
 * appears. After version code 2 is published, a dialog fragment offers the update; confirming it
 * enqueues one DownloadManager request, and hand-sent completion broadcasts exercise the success
 * and failure branches. The second test builds UpdateVersionActivity directly, feeds it fake
 * progress through a content-change notification, leaves through the back-button dialog, and then
 * taps MainActivity's test button.
 */
package com.evdatra.canes.activity;

import static com.evdatra.canes.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The about row of the personal centre, the update prompt and the download it starts. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoJobTest {

	/** Opens the about screen and waits until the version reply has been handled. */
	private static SystemInfoActivity about(FirstFrameActivity main) {
		main.findViewById(R.id.system_info_linearlaout).performClick();
		SystemInfoActivity screen = TestBackend.open(main, SystemInfoActivity.class);
		// The caller looks for the update prompt next, so the version reply must already be
		// handled; otherwise a missing prompt could only mean the reply was late.
		TestBackend.waitForRequests();
		return screen;
	}

	private static DialogFragment prompt(SystemInfoActivity screen) {
		// The prompt is looked up by the tag the screen gives its dialog fragment; null means no
		// update was offered.
		return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("程序更新");
	}

	private static void downloadEnds(Context context, DownloadManager.Request request, int status) {
		// The shadow download never finishes by itself, so the status is set on the request and
		// the completion broadcast is sent by hand.
		shadowOf(request).setStatus(status);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Idling the main looper runs the broadcast receiver before the caller asserts on its
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewerVersionIsOfferedAndItsDownloadHandedToTheSystem() throws Exception {
		BackendServer server = TestBackend.start();
		FirstFrameActivity main = TestBackend.main(3).get();
		SystemInfoActivity screen = about(main);
		assertEquals("1.0", text(screen, R.id.version_textview));
		assertNull("the installed version is the newest", prompt(screen));

		// Raising the server's version only affects a new reply, so a fresh about screen is opened
		// below.
		server.state().publishVersion(2, "1.1");
		SystemInfoActivity again = about(main);
		AlertDialog dialog = (AlertDialog) prompt(again).getDialog();
		assertEquals("程序有新版本:1.1，确认更新？", shadowOf(dialog).getMessage().toString());
		TestBackend.press(dialog, DialogInterface.BUTTON_POSITIVE);
		DownloadManager manager = (DownloadManager) again.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		// Exactly one request shows that confirming enqueued a single download.
		assertEquals(1, downloads.getRequestCount());
		// An empty Query matches every download; the first row's id is then used to fetch the
		// shadow request.
		Cursor all = manager.query(new DownloadManager.Query());
		assertTrue(all.moveToFirst());
		long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = downloads.getRequest(id);
		// The package name carries version code 2, and the file goes to the public Download
		// directory.
		assertEquals(server.url() + "download/Canes_android2.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Canes_android2.apk"));

		// A file that is no package signed like this app is not installed; a failed download is dropped.
		downloadEnds(again, request, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		// With no started activity, no installer was launched for the rejected file.
		assertNull(shadowOf(again).getNextStartedActivity());
		downloadEnds(again, request, DownloadManager.STATUS_FAILED);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// After the failure the request is no longer held by the download manager.
		assertNull(downloads.getRequest(id));
	}

	@Test
	public void theScreensNothingOpensOpenWhenStarted() {
		UpdateVersionActivity update = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
		assertEquals("当前版本:1.0", text(update, R.id.download_current_version));
		// A 40 MB download it follows, 30 MB in: the progress, then back asks before leaving.
		DownloadManager manager = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/a.apk"));
		// The id is assigned directly, so the screen tracks this request as if it had enqueued it
		// itself.
		update.downloadId = manager.enqueue(request);
		// 40 << 20 is 40 MiB and 30 << 20 is 30 MiB; 30 of 40 is the 75% asserted below.
		shadowOf(request).setTotalSize(40 << 20);
		shadowOf(request).setBytesSoFar(30 << 20);
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		// Notifying this download's URI makes the screen's observer re-read progress; the idle
		// call below runs it.
		update.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + update.downloadId), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("75%", text(update, R.id.download_precent));
		update.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment leave = (DialogFragment) update.getSupportFragmentManager().findFragmentByTag("离开升级");
		// Confirming the leave dialog is what finishes the screen.
		TestBackend.press((AlertDialog) leave.getDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(update.isFinishing());
		MainActivity test = Robolectric.buildActivity(MainActivity.class).setup().get();
		test.findViewById(R.id.testBtn).performClick();
		test.findViewById(R.id.testBtn).performClick();
		// Two clicks on the test button leave its label at "1", which this assertion pins.
		assertEquals("1", text(test, R.id.testBtn));
	}
}
