package com.evdatra.canes.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local cache of server replies (WebCacheData rows keyed on the request url), kept in one
 * SQLite database through ORMLite. The static methods catch SQLException: a cache failure only
 * means no cached content.
 */
public class WebCacheORMHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "web_cache.db";
	private static final int DATABASE_VERSION = 1;

	private static WebCacheORMHelper instance;

	private Dao<WebCacheData, String> webCacheDao;

	private WebCacheORMHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** The one helper of the process, over the application context. */
	private static synchronized WebCacheORMHelper getHelper(Context context) {
		if (instance == null) {
			Context appContext = context.getApplicationContext();
			instance = new WebCacheORMHelper(appContext != null ? appContext : context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, WebCacheData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Only a cache: the old rows are dropped.
		try {
			TableUtils.dropTable(connectionSource, WebCacheData.class, true);
			TableUtils.createTable(connectionSource, WebCacheData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private synchronized Dao<WebCacheData, String> getWebCacheDao() throws SQLException {
		if (webCacheDao == null) {
			webCacheDao = getDao(WebCacheData.class);
		}
		return webCacheDao;
	}

	/**
	 * The cached entry for the url, or null when there is none (or the cache cannot be read).
	 */
	public static synchronized WebCacheData getWebContent(Context context, String url) {
		try {
			return getHelper(context).getWebCacheDao().queryForId(url);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the entry, replacing any entry with the same url.
	 */
	public static synchronized void saveWebContent(Context context, WebCacheData data) {
		try {
			getHelper(context).getWebCacheDao().createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
