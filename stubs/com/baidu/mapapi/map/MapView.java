// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView (closed SDK, served by no registry).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain view that draws its BaiduMap: a blank base map with the markers and the device position
 * on it. A drag pans the map, the zoom buttons zoom it, a tap hits a marker or the map. The info
 * window's view is a child of this view, so it takes taps. It needs no SDKInitializer call first.
 */
public class MapView extends FrameLayout {
	private static final int BASE_COLOR = 0xFFEFEBE2;
	private static final int MARKER_COLOR = 0xFFE53935;
	private static final int MY_LOCATION_COLOR = 0xFF1E88E5;
	/** Metres per degree of latitude, for the accuracy circle. */
	private static final double METRES_PER_DEGREE = 111320;

	private final BaiduMap map;
	private final LinearLayout zoomControls;
	private final float density;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
	private final Rect markerRect = new Rect();
	private float downX, downY, lastX, lastY;
	private boolean panning;

	/**
	 * Only the constructor that layout inflation uses exists here; the Baidu MapView can also be
	 * created in code from a Context alone.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		map = new BaiduMap(this);
		zoomControls = new LinearLayout(context);
		zoomControls.setOrientation(LinearLayout.VERTICAL);
		zoomControls.addView(zoomButton("+", 1));
		zoomControls.addView(zoomButton("-", -1));
		addView(zoomControls, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	private Button zoomButton(String label, final float step) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(new MapStatusUpdate(null, map.getMapStatus().zoom + step));
			}
		});
		return button;
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/** Ends the map: no listener is called after this. */
	public void onDestroy() {
		map.destroy();
	}

	// Projection: a flat grid around the centre, 256 px per 360 degrees at zoom 0, doubling per level.

	private float pixelsPerDegree() {
		// Degrees map to pixels at one fixed rate on both axes, so north-south distances do not
		// stretch with latitude as they do on the Baidu map's Mercator projection; away from the
		// equator, points land at other screen positions than in the SDK.
		return (float) (256 * Math.pow(2, map.getMapStatus().zoom) / 360 * density);
	}

	private PointF toScreen(LatLng point) {
		LatLng centre = map.getMapStatus().target;
		float ppd = pixelsPerDegree();
		return new PointF(getWidth() / 2f + (float) (point.longitude - centre.longitude) * ppd,
				getHeight() / 2f - (float) (point.latitude - centre.latitude) * ppd);
	}

	private LatLng fromScreen(float x, float y) {
		LatLng centre = map.getMapStatus().target;
		float ppd = pixelsPerDegree();
		return new LatLng(centre.latitude - (y - getHeight() / 2f) / ppd,
				centre.longitude + (x - getWidth() / 2f) / ppd);
	}

	void statusChanged() {
		invalidate();
		if (map.infoWindow != null)
			requestLayout();
	}

	void attachInfoView(View view) {
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup)
			((ViewGroup) parent).removeView(view);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	void detachInfoView(View view) {
		removeView(view);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.infoWindow;
		if (window != null && window.view.getParent() == this) {
			PointF p = toScreen(window.position);
			int w = window.view.getMeasuredWidth();
			int h = window.view.getMeasuredHeight();
			int l = Math.round(p.x) - w / 2;
			int b = Math.round(p.y) + window.yOffset;
			window.view.layout(l, b - h, l + w, b);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BASE_COLOR);
		MyLocationData me = map.myLocationData;
		if (map.myLocationEnabled && me != null) {
			PointF p = toScreen(new LatLng(me.latitude, me.longitude));
			float accuracy = (float) (me.accuracy / METRES_PER_DEGREE * pixelsPerDegree());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(48, 30, 136, 229));
			canvas.drawCircle(p.x, p.y, accuracy, paint);
			paint.setColor(MY_LOCATION_COLOR);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
		}
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Overlay overlay : map.overlays) {
			if (!(overlay instanceof Marker))
				continue;
			Marker marker = (Marker) overlay;
			Drawable icon = icon(marker);
			markerBounds(marker, icon, markerRect);
			if (icon != null) {
				icon.setBounds(markerRect);
				icon.draw(canvas);
			} else {
				paint.setColor(MARKER_COLOR);
				canvas.drawCircle(markerRect.exactCenterX(), markerRect.exactCenterY(),
						markerRect.width() / 2f, paint);
			}
			if (marker.title != null) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(marker.title, markerRect.exactCenterX(),
						markerRect.bottom + paint.getTextSize(), paint);
			}
		}
	}

	private Drawable icon(Marker marker) {
		if (marker.icon == null)
			return null;
		Drawable d = icons.get(marker.icon.resourceId);
		if (d == null) {
			d = getResources().getDrawable(marker.icon.resourceId);
			icons.put(marker.icon.resourceId, d);
		}
		return d;
	}

	/** The icon's box, its bottom centre on the marker's point. */
	private void markerBounds(Marker marker, Drawable icon, Rect out) {
		PointF p = toScreen(marker.position);
		int fallback = Math.round(24 * density);
		int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
		int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
		int x = Math.round(p.x);
		int y = Math.round(p.y);
		out.set(x - w / 2, y - h, x - w / 2 + w, y);
	}

	private Marker markerAt(float x, float y) {
		for (int i = map.overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = map.overlays.get(i);
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				markerBounds(marker, icon(marker), markerRect);
				if (markerRect.contains(Math.round(x), Math.round(y)))
					return marker;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			panning = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!panning && Math.hypot(x - downX, y - downY) > touchSlop) {
				panning = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				map.gestureStarted();
			}
			if (panning)
				map.gestureMoved(fromScreen(getWidth() / 2f - (x - lastX),
						getHeight() / 2f - (y - lastY)));
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (panning)
				map.gestureFinished();
			else
				map.tapped(markerAt(x, y), fromScreen(x, y));
			panning = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (panning)
				map.gestureFinished();
			panning = false;
			return true;
		// Other actions, such as a second finger going down, are consumed and ignored, so this
		// stub has no pinch or double-tap zoom, unlike the Baidu MapView, which zooms on both.
		default:
			return true;
		}
	}
}
