package com.evdatra.canes.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.evdatra.canes.customview.XListView;

import java.util.List;

/**
 * The list adapters' common base: the lists take them as recycler and scroll listeners too (as
 * MessageActivity's adapter is), and none of them acts on those events.
 */
abstract class ListRowAdapter<T> extends ArrayAdapter<T> implements
		AbsListView.RecyclerListener, XListView.OnXScrollListener {

	ListRowAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	@Override
	public void onMovedToScrapHeap(View view) {
	}

	@Override
	public void onXScrolling(View view) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
