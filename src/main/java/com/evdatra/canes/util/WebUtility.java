package com.evdatra.canes.util;

import com.evdatra.canes.util.exception.HttpErrorException;
import com.evdatra.canes.util.exception.HttpFailException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP layer: each call returns the response body as UTF-8 text. An answer with a status
 * other than 200 throws HttpErrorException; no answer at all (connection refused, timeout, other
 * I/O failure) throws HttpFailException.
 */
public class WebUtility {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static CloseableHttpClient client;

	/**
	 * One client for all calls, thread-safe through its pooling connection manager. Only plain
	 * http is registered (the backend's address is http://): the library's default TLS set-up
	 * collides with the old org.apache.http.conn.ssl classes the Android platform carries.
	 */
	private static synchronized CloseableHttpClient getClient() {
		if (client == null) {
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.build();
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(READ_TIMEOUT)
					.build();
			client = HttpClients.custom()
					.setConnectionManager(new PoolingHttpClientConnectionManager(registry))
					.setDefaultRequestConfig(config)
					.build();
		}
		return client;
	}

	/**
	 * @param headers extra request headers, or null
	 */
	public static String httpGet(String url, Map<String, String> headers)
			throws HttpErrorException, HttpFailException {
		return execute(new HttpGet(url), headers);
	}

	/**
	 * Posts the pairs as an application/x-www-form-urlencoded body.
	 * @param headers extra request headers, or null
	 */
	public static String httpPost(String url, List<NameValuePair> params, Map<String, String> headers)
			throws HttpErrorException, HttpFailException {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
		} catch (IOException e) {
			throw new HttpFailException("cannot encode the form for " + url, e);
		}
		return execute(post, headers);
	}

	/**
	 * Posts a multipart body (a file upload).
	 * @param headers extra request headers, or null
	 */
	public static String httpPostUploadFile(String url, MultipartEntity entity, Map<String, String> headers)
			throws HttpErrorException, HttpFailException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, headers);
	}

	private static String execute(HttpRequestBase request, Map<String, String> headers)
			throws HttpErrorException, HttpFailException {
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		try {
			CloseableHttpResponse response = getClient().execute(request);
			try {
				int status = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				String body = entity == null ? "" : EntityUtils.toString(entity, CHARSET);
				if (status != HttpStatus.SC_OK) {
					throw new HttpErrorException("HTTP " + status + " from " + request.getURI());
				}
				return body;
			} finally {
				response.close();
			}
		} catch (IOException e) {
			throw new HttpFailException("no answer from " + request.getURI(), e);
		}
	}
}
