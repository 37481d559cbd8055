package com.evdatra.canes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the height of all its rows, so it can sit inside a scrolling page
 * without a scroll of its own.
 */
public class FullHeightGridView extends GridView {

	public FullHeightGridView(Context context) {
		super(context);
	}

	public FullHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height lets GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
