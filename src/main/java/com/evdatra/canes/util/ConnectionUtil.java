package com.evdatra.canes.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request parameters and keeps one list's paging state. getInstance makes a new object on
 * every call, so each screen (or each tab) pages on its own.
 */
public class ConnectionUtil {

	/** Name of the form field that carries the JSON text; always the first field. */
	public static final String JSON_FIELD = "json";

	/** Page size used unless the caller sets another. */
	public static final int DEFAULT_PAGE_SIZE = 10;

	private Context mContext;
	private int pageIndex = 1;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int totalPage = 0;

	private ConnectionUtil(int pageSize, Context context) {
		this.pageSize = pageSize;
		this.mContext = context;
	}

	public static ConnectionUtil getInstance(Context context) {
		return new ConnectionUtil(DEFAULT_PAGE_SIZE, context);
	}

	public static ConnectionUtil getInstance(int pageSize, Context context) {
		return new ConnectionUtil(pageSize, context);
	}

	/**
	 * A fresh JSON object with the parameters every request carries: the login "token" ("" when
	 * logged out).
	 */
	public JSONObject getGetConnectParamJson() {
		JSONObject json = new JSONObject();
		String token = new LoginCacheUtil(mContext).getToken();
		try {
			json.put("token", token == null ? "" : token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The common parameters plus "pageNo" (the current page index) and "pageSize".
	 */
	public JSONObject getPageNoGetConnectParamJson() {
		JSONObject json = getGetConnectParamJson();
		try {
			json.put("pageNo", pageIndex);
			json.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The POST form for a request: the JSON text as the first field ("json"). The list may be
	 * extended with further fields.
	 */
	public List<NameValuePair> getPostConnectParam(JSONObject json) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(JSON_FIELD, json.toString()));
		return params;
	}

	/**
	 * The POST form holding just the common parameters.
	 */
	public List<NameValuePair> getPostConnectParam() {
		return getPostConnectParam(getGetConnectParamJson());
	}

	/** 1-based index of the page to request. */
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Stores the page count of the last reply; call it before hasNextPage(). */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/** True while the current page is not the last one. */
	public boolean hasNextPage() {
		return pageIndex < totalPage;
	}

	public void gotoNextPage() {
		pageIndex++;
	}
}
