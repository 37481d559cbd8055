/*
 * Runs one HTTP request to Constants.DEFAULT_URL plus url on a background thread and passes the
 * reply text, with a request tag, to a DisplayDataInterface callback. It uses GET when getParams
 * is non-null, appending the URL-encoded JSON, and POST with postParams otherwise. With caching
 * on, a stored reply keyed by saveURL is delivered first with isCache true, then the fresh reply
 * is stored and delivered with isCache false. Network failures become the HttpError or HttpFail
 * markers, which onPostExecute rewrites into status-500 JSON when doTips is set. The setters must
 * be called before taskExecute, since onPreExecute and doInBackground read the flags.
 */
package com.evdatra.canes.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.fragment.ProgressDialogFragment;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.WebCacheData;
import com.evdatra.canes.util.WebCacheORMHelper;
import com.evdatra.canes.util.WebUtility;
import com.evdatra.canes.util.exception.HttpErrorException;
import com.evdatra.canes.util.exception.HttpFailException;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务基类<br>
 * 提供了缓存，任务提示，任务dialog
 */
public class BaseTask extends AsyncTask<String, WebCacheData, String>{
	/**
	 * These markers are not JSON, so a callback that receives them raw (doTips false) cannot parse
	 * them.
	 */
	private static final String HttpError = "HttpError";
	private static final String HttpFail = "HttpFail";
	String oldjson;
	boolean doCache = true;
	boolean doTips = true;
	boolean showProgress = true;
	boolean isGet = true;
	Context act;
	String getParams;
	String witchRequest;
	DisplayDataInterface ddi;
	FragmentManager fm;
	String retjson;
	String errinfo;
	String url;
	String saveURL;
	List<NameValuePair> postParams;
	ProgressDialogFragment pdf;
	/**
	 * Created lazily on first use and shared by every task.
	 */
	private static Executor threadpool;
	
	public static Executor getThreadPoolInstance() {
		if (threadpool == null) {
			threadpool = Executors.newCachedThreadPool();
		}
		return threadpool;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void taskExecute(BaseTask bt){
		// On Honeycomb and later, tasks run in parallel on the shared pool. The "" argument is
		// ignored by doInBackground.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
			bt.executeOnExecutor(getThreadPoolInstance());
		}else {
			bt.execute("");
        }
	}
	
	/**
	 * 
	 * @param ddi 访问完毕后数据接口
	 * @param act 上下文
	 * @param fm 通过fragment修改ui时需要
	 * @param url 访问的url
	 * @param getParams params为null的时候，以post形式访问接口，否则以get形式直接访问
	 * @param postParams post形式访问时的参数
	 * @param witchRequest 对返回数据请求判别，区分是什么请求接口
	 */
	public BaseTask(DisplayDataInterface ddi,Context act ,FragmentManager fm, String url,String getParams,List<NameValuePair> postParams,String witchRequest){
		this.ddi = ddi;
		this.act = act;
		this.getParams = getParams;
		this.fm = fm;
		this.url = url;
		this.postParams = postParams;
		this.witchRequest = witchRequest;
		if (getParams == null) {
			isGet = false;
		}else {
			isGet = true;
		}
		JSONObject jb = null;
		try {
			if (isGet) {
				// Example: getParams {"id":3,"token":"t1"} gives saveURL = url + {"id":3}.
				// Dropping the token keeps the cache key the same across tokens.
				jb = new JSONObject(getParams);
			}else {
				// For POST, postParams must be non-empty and its first value should be JSON. A
				// null or empty list throws here, because only JSONException is caught.
				jb = new JSONObject(postParams.get(0).getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jb != null && jb.has("token")) {
			jb = rmJSONToken(jb);
		}
		if (jb != null) {
			saveURL =url+jb.toString();
		}else {
			saveURL = url;
		}
		
		if (pdf != null) {
			pdf.setCancelable(true);
		}
		oldjson = "";
	}
	
	private JSONObject rmJSONToken(JSONObject jb){
		if (jb == null) {
			return null;
		}else {
			jb.remove("token");
			return jb;
		}	
	}
	/**
	 * @param doCache 请求接口的同时是否需要从本地读取缓存并显示
	 */
	public void setDoCache(boolean doCache) {
		this.doCache = doCache;
	}
	
	/**
	 * @param doTips 处理错误 设为false时错误由displayDataInterface里进行处理
	 */
	public void setDoTips(boolean doTips){
		this.doTips = doTips;
	}
	
	/**
	 * @param showProgress dialog是否显示
	 */
	public void setProgress(boolean showProgress){
		this.showProgress =showProgress;
	}
	
	@Override
	protected String doInBackground(String... params) {
		retjson = "{result:-1}";
		Log.d(Constants.DEBUG_INFO, url);
		// The cached content is published only when present. The null publish tells
		// onProgressUpdate to show the dialog, so with caching on the dialog appears only on a
		// cache miss.
		if (doCache) {

			WebCacheData wcd =WebCacheORMHelper.getWebContent(act,saveURL);
			if (wcd != null && wcd.getContent() != null) {
				oldjson =wcd.getContent();
				publishProgress(wcd);
			}else {
			    publishProgress((WebCacheData[]) null);
			}		
		} else {
		    publishProgress((WebCacheData[]) null);
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(Constants.DEFAULT_URL);
		urlBuilder.append(url);
		try {
			if (isGet) {
				// URLEncoder.encode(String) uses the platform default encoding. The encoded JSON
				// is appended directly after url.
				urlBuilder.append(URLEncoder.encode(getParams));
				retjson = WebUtility.httpGet(urlBuilder.toString(),null);
			} else {
				retjson = WebUtility.httpPost(urlBuilder.toString(),postParams,null);
			}

			// Reached only when no exception was thrown, so markers are never cached. Any reply
			// text from the server, including an error status, is stored.
			if (doCache) {
				WebCacheData wcd = new WebCacheData();
				wcd.setUrl(saveURL);
				wcd.setContent(retjson);
				wcd.setReflashTime(new Date());
				WebCacheORMHelper.saveWebContent(act,wcd);
			}
		} catch (HttpErrorException e) {
			e.printStackTrace();
			retjson = HttpError;
		}catch (HttpFailException e2) {
			e2.printStackTrace();
			retjson = HttpFail;
		}
		return retjson;
	}

	@Override
	protected void onPreExecute() {
		// With caching on, the dialog is deferred to onProgressUpdate. When showProgress is true,
		// fm must be non-null.
		if (!doCache && showProgress) {
			pdf = new ProgressDialogFragment();
			pdf.show(fm, "等待动画框");
		}
	}

	@Override
	protected void onCancelled() {
		// Any exception from dismiss is ignored.
		if (showProgress && pdf != null) {
			try {
				pdf.dismiss();
			} catch (Exception e) {
			}
			
		}
		if(doTips){
			Toast.makeText(act, R.string.request_cancel, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onPostExecute(String result) {
		if (showProgress && pdf != null) {
			try {
				pdf.dismiss();
			} catch (Exception e) {

			}
			
		}
		// Example: with retjson "HttpFail", the callback gets {"status":500,"msg":…,"reason":…}
		// built from http_fail_hint, and the return skips the raw delivery below. If the callback
		// throws, control falls through and the raw marker is delivered a second time.
		if (doTips) {
			try {
				// 错误标记不是JSON，错误结果需重新构造
				JSONObject jb = new JSONObject();
				if (HttpError.contentEquals(retjson)) {
					jb.put("status", 500);
					jb.put("msg", act.getResources().getString(R.string.http_error_hint));
					jb.put("reason", act.getResources().getString(R.string.http_error_hint));
					try {
						ddi.displayData(jb.toString(), false, witchRequest);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (HttpFail.contentEquals(retjson)) {
					jb.put("status", 500);
					jb.put("msg", act.getResources().getString(R.string.http_fail_hint));
					jb.put("reason", act.getResources().getString(R.string.http_fail_hint));
					try {
						ddi.displayData(jb.toString(), false, witchRequest);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Normal replies, and markers when doTips is false, are delivered as-is with isCache
		// false.
		try {
			ddi.displayData(retjson, false, witchRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(WebCacheData... values) {
		// values is null when doInBackground published (WebCacheData[]) null.
		if (values != null && values[0] != null && values[0].getContent() != null) {
			try {
				ddi.displayData(values[0].getContent(), true, witchRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// The pdf == null check stops a second dialog when onPreExecute already showed one
			// (doCache false).
			if (showProgress && pdf == null) {
				pdf = new ProgressDialogFragment();
				pdf.show(fm, "等待动画框");
			}
		}
	}
	
	/**
	 * Called on the UI thread, twice per task on a cache hit: once with isCache true, then with
	 * the fresh reply. backparams carries witchRequest.
	 */
	public interface DisplayDataInterface{
		public void displayData(String retjson,boolean isCache,String backparams) throws Exception;
    }
}
