package com.evdatra.canes.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.evdatra.canes.R;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;

/**
 * An XListView whose rows open by a swipe to the left. A row's front view (id
 * swipelist_frontview) slides off its back view (id swipelist_backview) until only offsetLeft
 * pixels of it remain, uncovering the back view's buttons. The back view is invisible while its
 * row is closed, so its buttons cannot be hit through the front view. At most one row is open at
 * a time; a tap elsewhere or a scroll closes it.
 * <p>
 * Positions given to the swipe listener: onClickFrontView, onOpened, onClosed, onStartOpen,
 * onStartClose and onMove get list positions, which count the header row (data index =
 * position - 1). onDismiss gets the data indexes passed to {@link #dismiss(int)}.
 */
public class SwipeXListView extends XListView {

	/** Refresh and load-more callbacks; the same two events as XListView's. */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private static final long ANIMATION_TIME = 200;

	private BaseSwipeListViewListener mSwipeListener;
	private float mOffsetLeft;
	private int mTouchSlop;

	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mDownFrontView;
	private View mDownBackView;
	private boolean mSwiping;
	private float mStartTranslation;

	private View mOpenedFrontView;
	private View mOpenedBackView;
	private int mOpenedPosition = INVALID_POSITION;

	public SwipeXListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mSwipeListener = listener;
	}

	/** Width in pixels of the front view that stays visible when a row is open. */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/**
	 * Closes the open row at once and reports the data index to the listener's onDismiss,
	 * which removes the row from the data.
	 */
	public void dismiss(int index) {
		if (mOpenedFrontView != null) {
			mOpenedFrontView.animate().cancel();
			mOpenedFrontView.setTranslationX(0);
			hideBack(mOpenedBackView);
			mOpenedFrontView = null;
			mOpenedBackView = null;
			mOpenedPosition = INVALID_POSITION;
		}
		if (mSwipeListener != null) {
			mSwipeListener.onDismiss(new int[] { index });
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onSwipeDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A horizontal drag that began on a row's button is taken over from the button.
			if (!mSwiping && checkSwipeStart(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onSwipeDown(ev);
		}
		if (!mSwiping && action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
			// The list drops its pressed row and pending click before the row follows the finger.
			cancelListTouch(ev);
		}
		if (mSwiping) {
			if (action == MotionEvent.ACTION_MOVE) {
				moveFront(ev.getX() - mDownX);
			} else if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				mSwiping = false;
				settleFront();
			}
			return true;
		}
		if (action == MotionEvent.ACTION_UP && isTap(ev)) {
			if (isRowOpen()) {
				// A tap while a row is open only closes it.
				closeOpened();
				cancelListTouch(ev);
				return true;
			}
			if (mDownFrontView != null && mSwipeListener != null) {
				mSwipeListener.onClickFrontView(mDownPosition);
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			closeOpened();
		}
		super.onScrollStateChanged(view, scrollState);
	}

	private void onSwipeDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mDownFrontView = null;
		mDownBackView = null;
		mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
		if (mDownPosition != INVALID_POSITION) {
			View row = getChildAt(mDownPosition - getFirstVisiblePosition());
			if (row != null) {
				// Header, footer and no-data rows have no front view and do not swipe.
				mDownFrontView = row.findViewById(R.id.swipelist_frontview);
				mDownBackView = row.findViewById(R.id.swipelist_backview);
			}
		}
	}

	private boolean checkSwipeStart(MotionEvent ev) {
		if (mDownFrontView == null) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (isRowOpen() && mOpenedFrontView != mDownFrontView) {
			closeOpened();
		}
		mSwiping = true;
		mDownFrontView.animate().cancel();
		mStartTranslation = mDownFrontView.getTranslationX();
		if (mDownBackView != null) {
			mDownBackView.setVisibility(View.VISIBLE);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mSwipeListener != null) {
			if (mStartTranslation == 0) {
				mSwipeListener.onStartOpen(mDownPosition, 0, false);
			} else {
				mSwipeListener.onStartClose(mDownPosition, false);
			}
		}
		return true;
	}

	/** How far the front view moves to open: its width less the offset that stays visible. */
	private float revealWidth(View front) {
		float width = front.getWidth();
		if (mOffsetLeft > 0 && mOffsetLeft < width) {
			return width - mOffsetLeft;
		}
		return width;
	}

	private void moveFront(float dx) {
		float reveal = revealWidth(mDownFrontView);
		float x = mStartTranslation + dx;
		if (x > 0) {
			x = 0;
		} else if (x < -reveal) {
			x = -reveal;
		}
		mDownFrontView.setTranslationX(x);
		if (mSwipeListener != null) {
			mSwipeListener.onMove(mDownPosition, x);
		}
	}

	/** A row released past half its opening stays open, otherwise it closes. */
	private void settleFront() {
		float reveal = revealWidth(mDownFrontView);
		if (mDownFrontView.getTranslationX() < -reveal / 2) {
			mDownFrontView.animate().translationX(-reveal).setDuration(ANIMATION_TIME).start();
			mOpenedFrontView = mDownFrontView;
			mOpenedBackView = mDownBackView;
			mOpenedPosition = mDownPosition;
			if (mSwipeListener != null) {
				mSwipeListener.onOpened(mDownPosition, false);
			}
		} else {
			animateClosed(mDownFrontView, mDownBackView);
			boolean wasOpen = mOpenedFrontView == mDownFrontView;
			if (wasOpen) {
				mOpenedFrontView = null;
				mOpenedBackView = null;
				mOpenedPosition = INVALID_POSITION;
			}
			if (wasOpen && mSwipeListener != null) {
				mSwipeListener.onClosed(mDownPosition, false);
			}
		}
	}

	/** The adapter closes rows when it rebinds them, so a stored row may already be closed. */
	private boolean isRowOpen() {
		return mOpenedFrontView != null && mOpenedFrontView.getTranslationX() != 0;
	}

	private void closeOpened() {
		if (mOpenedFrontView == null) {
			return;
		}
		View front = mOpenedFrontView;
		View back = mOpenedBackView;
		int position = mOpenedPosition;
		mOpenedFrontView = null;
		mOpenedBackView = null;
		mOpenedPosition = INVALID_POSITION;
		if (front.getTranslationX() != 0) {
			animateClosed(front, back);
			if (mSwipeListener != null) {
				mSwipeListener.onClosed(position, false);
			}
		}
	}

	/** Slides the front view back and hides the back view once it is covered. */
	private void animateClosed(View front, final View back) {
		front.animate().translationX(0).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
			@Override
			public void run() {
				hideBack(back);
			}
		}).start();
	}

	private static void hideBack(View back) {
		if (back != null) {
			back.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isTap(MotionEvent ev) {
		return Math.abs(ev.getX() - mDownX) <= mTouchSlop
				&& Math.abs(ev.getY() - mDownY) <= mTouchSlop;
	}

	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}
