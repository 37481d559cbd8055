// Stand-in for SwipeListView's com.fortysevendeg.swipelistview.BaseSwipeListViewListener (served by no
// registry).
package com.fortysevendeg.swipelistview;

/**
 * What a swipe list reports; every method does nothing, so a subclass overrides only what it needs.
 */
public class BaseSwipeListViewListener {

	public BaseSwipeListViewListener() {
	}

	/** A tap on the front view of the row at {@code position}. */
	public void onClickFrontView(int position) {
	}

	/** Rows were swiped away; positions highest first. */
	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	/** The front view moved to {@code x} during a swipe. */
	public void onMove(int position, float x) {
	}

}
