// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap (closed SDK, served by no registry).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView: its status, overlays, info window and listeners. Status changes,
 * whether set by code or made by the user's drag or zoom buttons, end in onMapStatusChangeFinish
 * on the main thread.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Starts where the real SDK starts: central Beijing at zoom 12. */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private OnMapClickListener mapClickListener;
	private boolean destroyed;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** Only the normal map exists here. */
	public void setMapType(int type) {
	}

	/** The stand-in map has no heat layer to show. */
	public void setBaiduHeatMapEnabled(boolean enabled) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/**
	 * Applies the change at once, then posts start, change and finish to the listener.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		view.statusChanged();
		final MapStatus reached = status;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener l = statusListener;
				if (destroyed || l == null)
					return;
				l.onMapStatusChangeStart(reached);
				l.onMapStatusChange(reached);
				l.onMapStatusChangeFinish(reached);
			}
		});
	}

	/** The move is not animated here; it behaves as setMapStatus. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.attachInfoView(window.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.detachInfoView(infoWindow.view);
			infoWindow = null;
		}
	}

	// User gestures, reported by the MapView on the main thread.

	void gestureStarted() {
		if (!destroyed && statusListener != null)
			statusListener.onMapStatusChangeStart(status);
	}

	void gestureMoved(LatLng target) {
		status = new MapStatus(target, status.zoom);
		view.statusChanged();
		if (!destroyed && statusListener != null)
			statusListener.onMapStatusChange(status);
	}

	void gestureFinished() {
		if (!destroyed && statusListener != null)
			statusListener.onMapStatusChangeFinish(status);
	}

	/** A tap: on a marker it goes to the marker listener, elsewhere to the map click listener. */
	void tapped(Marker marker, LatLng point) {
		if (destroyed)
			return;
		if (marker != null) {
			if (markerListener != null)
				markerListener.onMarkerClick(marker);
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	void destroy() {
		destroyed = true;
		mainHandler.removeCallbacksAndMessages(null);
	}
}
