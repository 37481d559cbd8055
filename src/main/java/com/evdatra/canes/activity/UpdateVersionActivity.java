/*
 * Tracks one DownloadManager download and mirrors its progress on screen. onCreate registers a
 * DownLoadObserver on the downloads provider URI, and each change notification runs queryStatus,
 * which reads the row for downloadId and updates the progress bar, percent text, size text and
 * button. The isDownloading flag set there decides what the back key does: while it is true, back
 * opens a confirm dialog whose positive button removes the download and finishes the activity.
 * onDestroy unregisters the observer that onCreate registered.
 */
package com.evdatra.canes.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.fragment.AlertDialogFragment;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.LocaleUtility;

import java.text.DecimalFormat;

public class UpdateVersionActivity extends FragmentActivity {

	private static final int MSG_DOWNLOADING = 65537;
	private static final int MSG_DOWNLOAD_COMPLETE = 65538;

	public static final String DOWNLOAD_FILENAME = "DOWNLOAD_FILENAME";
	/**
	 * Public external directory name passed to setDestinationInExternalPublicDir, so the file is
	 * saved in that folder under the given file name.
	 */
	public static final String DOWNLOAD_FILEPATH = "Download";
	public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
	public static final String DOWNLOAD_DESCRIPTION = "DOWNLOAD_DESCRIPTION";
	public static final String DOWNLOAD_NOW = "DOWNLOAD_NOW";

	DownloadManager downloadManager;
	/**
	 * A value of -1 means nothing is enqueued; removeDownload skips the DownloadManager call while
	 * the id still holds it.
	 */
	long downloadId = -1L;
	DownLoadObserver observ;

	// 下载状态

	ProgressBar pb;
	TextView filesizeText;
	TextView precentText;
	Button checkVersionBtn;

	boolean isDownloading = false;
	/**
	 * Set the first time the successful status is seen, so later change notifications for the
	 * finished download don't repeat the toast and the final UI update.
	 */
	boolean isComplete = false;

	Handler handler;

	String completeFilePath;

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		public void displayData(String result, boolean Cache, String backparams)
				throws Exception {

			// Installed version codes below 10 get the upgrade dialog built; any other code gets
			// the up-to-date toast.
			if (LocaleUtility.getVersionCode(getBaseContext()) < 10) {
				AlertDialogFragment alert = AlertDialogFragment.newInstance(
						"您有新的版本，需要立即升级吗?", null, "立即升级", "取消");
				alert.positiveClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				};
			} else {
				Toast.makeText(getBaseContext(), "当前是最新的版本",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_file);

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		handler = new Handler() {
		};

		observ = new DownLoadObserver(handler);

		// notifyForDescendants is true, so a change to any row under this URI triggers
		// queryStatus, which then narrows the query to downloadId.
		getContentResolver().registerContentObserver(
				Uri.parse("content://downloads/my_downloads"), true, observ);

		pb = (ProgressBar) findViewById(R.id.download_progressBar);
		filesizeText = (TextView) findViewById(R.id.download_filesize);
		precentText = (TextView) findViewById(R.id.download_precent);
		checkVersionBtn = (Button) findViewById(R.id.download_checkVersionBtn);

		TextView currentVersion = (TextView) findViewById(R.id.download_current_version);
		currentVersion.setText("当前版本:"
				+ LocaleUtility.getVersionName(getBaseContext()));

		checkVersionBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

	}

	/**
	 * Allows mobile and Wi-Fi networks and keeps the id returned by enqueue, which queryStatus and
	 * removeDownload use later.
	 */
	private void download(String url, String filename, String desc) {
		DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
		req.setDestinationInExternalPublicDir(DOWNLOAD_FILEPATH, filename);
		req.setTitle(filename);
		req.setDescription(desc);
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		req.setMimeType("application/cn.trinea.download.file");

		downloadId = downloadManager.enqueue(req);
	}

	/**
	 * 查看状态
	 */
	private void queryStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// With no matching row, for example after removal, nothing is updated, but the cursor is
		// still closed.
		if (c.moveToFirst()) {

			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

			long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			long bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			// Multiplies before dividing so the integer result keeps its precision: 512000 of
			// 2048000 bytes gives 51200000 / 2048000 = 25.
			int precent = (int) (bytes_downloaded * 100 / bytes_total);

			switch (status) {
			// Paused and pending count as in progress, so the button stays disabled and back still
			// asks for confirmation.
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				isDownloading = true;
				checkVersionBtn.setEnabled(false);

				pb.setProgress(precent);
				precentText.setText(precent + "%");
				// 下载状态
				filesizeText.setText(getKbOrMb(bytes_downloaded) + "/"
						+ getKbOrMb(bytes_total));
				break;

			case DownloadManager.STATUS_FAILED:// 下载失败
				isDownloading = false;
				Toast.makeText(getBaseContext(), R.string.download_failure,
						Toast.LENGTH_LONG).show();

				// A failed download is removed and the bar reset to 0 before the button is enabled
				// again.
				removeDownload(downloadId);
				checkVersionBtn.setEnabled(true);
				break;
			case DownloadManager.STATUS_SUCCESSFUL:// 下载成功
				if (!isComplete) {
					isComplete = true;
					isDownloading = false;

					Toast.makeText(getBaseContext(), R.string.download_success,
							Toast.LENGTH_SHORT).show();
					pb.setProgress(100);
					precentText.setText("100%");
					filesizeText.setText(getKbOrMb(bytes_total) + "/"
							+ getKbOrMb(bytes_total));
					checkVersionBtn.setEnabled(true);
				}
				break;
			}

		}
		c.close();
	}

	private void removeDownload(long downloadId) {
		if (downloadId != -1) {
			downloadManager.remove(downloadId);
		}

		pb.setProgress(0);
	}

	/**
	 * Formats with one decimal: 1572864 bytes gives "1.5M", 1536 gives "1.5K", and 500 stays
	 * "500B".
	 */
	private String getKbOrMb(long size) {
		DecimalFormat df = new DecimalFormat(".0");

		if (size >= 1024 * 1024) {
			return df.format(size / (1024.0 * 1024.0)) + "M";
		} else if (size >= 1024) {
			return df.format(size / 1024.0) + "K";
		} else
			return size + "B";
	}

	@Override
	public void onBackPressed() {
		if (!isDownloading) {
			super.onBackPressed();
		} else {
			// Shown only while a download is in progress; its positive button removes the download
			// and closes the activity.
			AlertDialogFragment alert = AlertDialogFragment.newInstance("您要离开升级界面了吗?",
					null, "取消离开", "继续升级");
			alert.positiveClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDownload(downloadId);
					finish();
				}
			};
			alert.show(getSupportFragmentManager(), "离开升级");

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(observ);
	}

	/**
	 * The Handler is created in onCreate on the main thread, so onChange, and the view updates
	 * made in queryStatus, run on that thread.
	 */
	class DownLoadObserver extends ContentObserver {

		public DownLoadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			queryStatus();
		}
	}

}
