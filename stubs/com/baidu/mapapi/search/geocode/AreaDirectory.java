// Part of the stand-in for Baidu geocoding (closed SDK and server, served by no registry); no class of
// the real SDK. It names places from the backend stand-in's area data, for GeoCoder and for the
// stand-in com.baidu.location.LocationClient.
package com.baidu.mapapi.search.geocode;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocoding over the province / city / area tree that the backend stand-in serves at
 * {@code api_area_all_city} (address: system property {@code canes.server}, default
 * 127.0.0.1:8765). Every node carries its centre in "lat" and "lng". The tree is fetched once per
 * address and kept; a failed fetch is tried again next time. All calls block: run them off the
 * main thread.
 */
public final class AreaDirectory {
	private static final String TAG = "AreaDirectory";

	/** One node of the tree. */
	private static final class Place {
		final String name;
		final double lat;
		final double lng;
		final Place parent;
		final List<Place> children = new ArrayList<Place>();

		Place(JSONObject json, Place parent) {
			name = json.optString("areaName", "");
			lat = json.optDouble("lat");
			lng = json.optDouble("lng");
			this.parent = parent;
		}

		boolean hasCentre() {
			return !Double.isNaN(lat) && !Double.isNaN(lng);
		}
	}

	private static String loadedFrom;
	private static List<Place> provinces;

	private AreaDirectory() {
	}

	/**
	 * The address of the area whose centre is nearest to {@code point}. Never null: when nothing is
	 * known (no data, server down) the error is RESULT_NOT_FOUND, the address is the formatted
	 * coordinates and the address detail is null. The location is always {@code point}.
	 */
	public static ReverseGeoCodeResult reverse(LatLng point) {
		Place nearest = null;
		try {
			double best = Double.MAX_VALUE;
			double lngScale = Math.cos(Math.toRadians(point.latitude));
			List<Place> leaves = new ArrayList<Place>();
			collectLeaves(tree(), leaves);
			for (Place p : leaves) {
				if (!p.hasCentre())
					continue;
				double dLat = p.lat - point.latitude;
				double dLng = (p.lng - point.longitude) * lngScale;
				double d = dLat * dLat + dLng * dLng;
				if (d < best) {
					best = d;
					nearest = p;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "area data unavailable: " + e);
		}
		if (nearest == null) {
			return new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, point,
					String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude), null);
		}
		List<Place> path = new ArrayList<Place>();
		for (Place p = nearest; p != null; p = p.parent)
			path.add(0, p);
		StringBuilder address = new StringBuilder();
		String previous = null;
		for (Place p : path) {
			// A municipality is its own city ("北京市北京市东城区"); name it once.
			if (!p.name.equals(previous))
				address.append(p.name);
			previous = p.name;
		}
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.city = path.size() > 1 ? path.get(1).name : path.get(0).name;
		return new ReverseGeoCodeResult(ERRORNO.NO_ERROR, point, address.toString(), detail);
	}

	/**
	 * The centre of the place named {@code address} within {@code city}, else of the city itself.
	 * A name matches when it equals the query, contains it or is contained in it; an equal name
	 * wins, then the most specific one. A city that is not known is ignored and the address is
	 * looked up everywhere. No match, or no data: RESULT_NOT_FOUND with a null location.
	 */
	static GeoCodeResult geocode(String city, String address) {
		Place found = null;
		try {
			List<Place> all = tree();
			Place scope = city == null ? null : match(all, city);
			if (address != null)
				found = match(scope != null ? Collections.singletonList(scope) : all, address);
			if (found == null)
				found = scope;
		} catch (Exception e) {
			Log.w(TAG, "area data unavailable: " + e);
		}
		if (found == null || !found.hasCentre())
			return new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null, address);
		return new GeoCodeResult(ERRORNO.NO_ERROR, new LatLng(found.lat, found.lng), address);
	}

	private static Place match(List<Place> from, String query) {
		String q = query.trim();
		if (q.length() == 0)
			return null;
		List<Place> all = new ArrayList<Place>();
		collect(from, all);
		Place contained = null;
		int containedDepth = -1;
		for (Place p : all) {
			if (p.name.length() == 0)
				continue;
			if (p.name.equals(q))
				return p;
			if (q.contains(p.name) || p.name.contains(q)) {
				int depth = depth(p);
				if (depth > containedDepth) {
					contained = p;
					containedDepth = depth;
				}
			}
		}
		return contained;
	}

	private static int depth(Place p) {
		int depth = 0;
		for (Place q = p.parent; q != null; q = q.parent)
			depth++;
		return depth;
	}

	/** Every node under {@code from}, each before its children. */
	private static void collect(List<Place> from, List<Place> out) {
		for (Place p : from) {
			out.add(p);
			collect(p.children, out);
		}
	}

	private static void collectLeaves(List<Place> from, List<Place> out) {
		for (Place p : from) {
			if (p.children.isEmpty())
				out.add(p);
			else
				collectLeaves(p.children, out);
		}
	}

	private static synchronized List<Place> tree() throws IOException, JSONException {
		String url = "http://" + System.getProperty("canes.server", "127.0.0.1:8765")
				+ "/api_area_all_city";
		if (!url.equals(loadedFrom)) {
			List<Place> roots = new ArrayList<Place>();
			addAll(new JSONArray(post(url)), null, roots);
			provinces = roots;
			loadedFrom = url;
		}
		return provinces;
	}

	private static void addAll(JSONArray array, Place parent, List<Place> out) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Place p = new Place(json, parent);
			JSONArray list = json.optJSONArray("list");
			if (list != null)
				addAll(list, p, p.children);
			out.add(p);
		}
	}

	private static String post(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write("json=%7B%7D".getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
