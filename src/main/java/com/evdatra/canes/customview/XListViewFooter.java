/*
 * Builds the load-more row for XListView: a wrapper LinearLayout holding the inflated footer
 * layout. The content view's bottom margin is the lift distance, which XListView grows while the
 * user pulls up and animates back to 0 through its Scroller. setState swaps the hint text and the
 * progress bar, and hide and show collapse or restore the content height.
 */
package com.evdatra.canes.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.canes.R;

/**
 * The load-more row of XListView (layout xlistview_footer). Pulling up past the end lifts it by a
 * bottom margin; while load-more is off it is collapsed to no height.
 */
class XListViewFooter extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	XListViewFooter(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = layout.findViewById(R.id.xlistview_footer_content);
		mProgressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Loading shows only the progress bar; every other value shows the hint, with the ready text
	 * only for STATE_READY.
	 */
	void setState(int state) {
		if (state == STATE_LOADING) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	void setBottomMargin(int height) {
		// A negative height leaves the margin as it was; for example, a margin of 10 and a drag
		// delta of -15 give -5.
		if (height < 0) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** Collapses the row to no height, so a list without more pages shows no footer. */
	void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// The bottom margin is left as it is here, so XListView sets it to 0 before calling hide.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.GONE);
	}

	void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.VISIBLE);
	}
}
