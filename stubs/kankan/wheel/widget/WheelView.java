// Stand-in for android-wheel's kankan.wheel.widget.WheelView (served by no registry).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker: the current item sits in the middle band with its neighbours above and
 * below. Items are asked from the adapter at every draw. A vertical drag moves the current item:
 * onScrollingStarted, then onChanged for each item passed, then onScrollingFinished on release.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** Item height, in dp, when there is no item to measure, and the least item height. */
	private static final int MIN_ITEM_HEIGHT_DP = 36;
	private static final int BAND_COLOR = 0x4033B5E5;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** Parent handed to the adapter for its item views; they are drawn, never attached. */
	private final LinearLayout itemsParent;
	/** Item views kept per row offset from the middle, and one for measuring. */
	private final SparseArray<View> rowViews = new SparseArray<View>();
	private View measureView;
	private final int minItemHeight;
	private final int touchSlop;
	private final Paint bandPaint = new Paint();

	private float downY, lastY;
	private boolean scrolling;
	/** How far, in pixels, a drag has moved the items from their rest position. */
	private float scrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		minItemHeight = Math.round(MIN_ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		bandPaint.setColor(BAND_COLOR);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** Shows another adapter; the current item stays as it is. */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		rowViews.clear();
		measureView = null;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes {@code index} current and tells the changing listeners at once. Nothing happens when
	 * there are no items, when index is out of range, or when it is already current.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0 || index < 0 || index >= count)
			return;
		if (index != currentItem)
			changeTo(index);
	}

	private void changeTo(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners))
			l.onChanged(this, old, index);
		invalidate();
	}

	/** refreshDrawableState() lands here: redraw, since the adapter's data may have changed. */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The height of a row: the first item's own height, at least the minimum. */
	private int itemHeight(int width) {
		if (itemsCount() == 0)
			return minItemHeight;
		measureView = item(0, measureView);
		if (measureView == null)
			return minItemHeight;
		measureView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(minItemHeight, measureView.getMeasuredHeight());
	}

	/** The adapter's view of item {@code index}, laid out as a row of the wheel. */
	private View item(int index, View convertView) {
		View item = viewAdapter.getItem(index, convertView, itemsParent);
		if (item != null && item.getLayoutParams() == null)
			item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		return item;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(itemHeight(width) * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int rowHeight = itemHeight(width);
		float middleTop = (getHeight() - rowHeight) / 2f;
		int count = itemsCount();
		int reach = visibleItems / 2 + 1;
		for (int row = -reach; row <= reach; row++) {
			int index = currentItem + row;
			if (index < 0 || index >= count)
				continue;
			View item = item(index, rowViews.get(row));
			if (item == null)
				continue;
			rowViews.put(row, item);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, rowHeight);
			canvas.save();
			canvas.translate(0, middleTop + row * rowHeight + scrollOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, middleTop, width, middleTop + rowHeight, bandPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = itemsCount();
		if (!isEnabled() || count == 0)
			return false;
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(y - downY) > touchSlop) {
				scrolling = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
					l.onScrollingStarted(this);
			}
			if (scrolling) {
				scrollOffset += y - lastY;
				stepItems(count);
				invalidate();
			}
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				scrollOffset = 0;
				invalidate();
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
					l.onScrollingFinished(this);
			}
			return true;
		default:
			return true;
		}
	}

	/** Moves the current item by the rows the drag has passed; items follow the finger. */
	private void stepItems(int count) {
		int rowHeight = itemHeight(getWidth());
		float half = rowHeight / 2f;
		while (scrollOffset <= -half && currentItem < count - 1) {
			scrollOffset += rowHeight;
			changeTo(currentItem + 1);
		}
		while (scrollOffset >= half && currentItem > 0) {
			scrollOffset -= rowHeight;
			changeTo(Math.min(currentItem - 1, count - 1));
		}
		scrollOffset = Math.max(-half, Math.min(half, scrollOffset));
	}
}
