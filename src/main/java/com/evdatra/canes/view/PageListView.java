package com.evdatra.canes.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evdatra.canes.customview.XListView;

/**
 * The XListView used as a page of a pager (root of layout cv_information_list).
 */
public class PageListView extends XListView {

	public PageListView(Context context) {
		super(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
