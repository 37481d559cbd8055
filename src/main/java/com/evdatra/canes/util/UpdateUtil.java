/*
 * Checks a server reply for a newer app build, asks the user, downloads the APK through
 * DownloadManager and launches the installer once the file passes a signature check. ddiUpdate
 * receives the reply and stores newVersion. The confirm button of the updateApp dialog calls
 * downloadApp, which sets downloadManager and downloadId. The receiver registered in the
 * constructor then calls queryDownloadStatus when a download completes, and installApp on success,
 * or removes the download when the network is lost. The file name depends on newVersion, so the
 * path, download and install methods need ddiUpdate to have stored a version first.
 */
package com.evdatra.canes.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.fragment.AlertDialogFragment;
import com.evdatra.canes.model.Version;
import com.evdatra.canes.task.BaseTask;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateUtil {
	Context context;
	// A standard public directory ("Download"): the host's DownloadManager refuses any other name
	// since Android 10, also for an app that targets an older level.
	public static final String APP_STORAGE_DIR = Environment.DIRECTORY_DOWNLOADS;
	FragmentManager fragmentManager;
	
	/**
	 * Id of the enqueued request. queryDownloadStatus filters by it, and removeDownload sets it to
	 * -1 once the download is removed.
	 */
	long downloadId;
	DownloadManager downloadManager;
	
	Version newVersion;
	
	public UpdateUtil(Context context, FragmentManager fragmentManager){
		this.context=context;
		this.fragmentManager=fragmentManager;
		
		intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		context.registerReceiver(br, intentFilter);
    }
	
	IntentFilter intentFilter;
	BroadcastReceiver br=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (!isNetworkAvailable()) {
					Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
					removeDownload();
				}
			} else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// downloadManager is set only by downloadApp, so a completion broadcast that
				// arrives before any download was started is ignored.
				if (downloadManager != null) {
					queryDownloadStatus();
				}
			}

		}
	};
	
	private void removeDownload() {
		if (downloadId != -1 && downloadManager != null) {
			downloadManager.remove(downloadId);
			downloadId = -1;
		}
	}
	
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// An unknown or removed id gives an empty cursor, and nothing happens. Paused, pending and
		// running states only log and wait for a later broadcast.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成，开始安装");
				installApp();
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				removeDownload();
				break;
			}
		}
		c.close();
	}
	
	public void installApp() {
		try {
			String appFilePath = getNewAppFilePath();
			// The file is installed only if it carries this app's package name and the same
			// signatures as the installed app. Otherwise it is deleted.
			if (!isSignedLikeInstalledApp(appFilePath)) {
				Toast.makeText(context, "安装包校验失败", Toast.LENGTH_LONG).show();
				removeOldAppPackage();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + appFilePath), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "安装失败", Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean isSignedLikeInstalledApp(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays in order, so a different signer count or
			// any differing certificate fails the check.
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 提示用户进行应用的更新下载及安装
	 */
	private void updateApp() {
		AlertDialogFragment adf = AlertDialogFragment.newInstance("程序更新提示", "程序有新版本:"+ newVersion.getVersionName() + "，确认更新？", "确认", "取消");
		adf.positiveClick =  new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApp();
			}
		};
		adf.show(fragmentManager, "程序更新");
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (connManager.getActiveNetworkInfo() != null) ? connManager.getActiveNetworkInfo().isAvailable() : false;
	}
	
	private void removeOldAppPackage() {
		File oldApp = new File(getNewAppFilePath());
		if (oldApp.exists()) {
			oldApp.delete();
		}
	}
	
	public String getNewAppFilePath() {
		// Must match the destination downloadApp gives DownloadManager: the public Download
		// directory plus getAppName(). This keeps the file that is checked and installed the same
		// as the file that was downloaded.
		return Environment.getExternalStorageDirectory() + File.separator + APP_STORAGE_DIR + File.separator + getAppName();
	}
	
	/**
	 * 下载更新apk安装文件
	 */
	private void downloadApp() {
		// Deleting any earlier file of the same name first keeps an old APK at that path from
		// being taken for the new download.
		removeOldAppPackage();
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newVersion.getDownloadURL()));
			
			request.setDestinationInExternalPublicDir(APP_STORAGE_DIR, getAppName());
			
			request.setTitle(context.getResources().getString(R.string.app_name));
			request.setDescription(context.getResources().getString(R.string.update_online));
			
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setMimeType("application/cn.trinea.download.file");
			
			// enqueue returns at once; the result arrives later as a DOWNLOAD_COMPLETE broadcast
			// to br.
			downloadId = downloadManager.enqueue(request);
		} catch (Exception e) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
		}
	}
	
	private String getAppName() {
		// Built from the version sequence, so a sequence of N gives "Canes_androidN.apk".
		return "Canes_android" + newVersion.getVersionSequ() + ".apk";
	}
	public BaseTask.DisplayDataInterface ddiUpdate = new BaseTask.DisplayDataInterface() {
		public void displayData(String json, boolean isCache,String backparams) throws Exception {
			if (TextUtility.isEmpty(json))return;
				JSONObject data = new JSONObject(json);
				// Only a reply with status 200 and a "version" object is used. The dialog opens
				// only when that sequence is above the installed version code from AppUtil.
				// Malformed JSON throws to the caller of displayData.
				if(data.optInt("status")==200){
					JSONObject versionJson = data.optJSONObject("version");
					if(versionJson!=null){
						newVersion = Version.getInstanceFromJSON(versionJson.toString());
						if(newVersion.getVersionSequ()>AppUtil.getVersionCode(context)){
							updateApp();
						}
					}
				}
		}
	};
}
