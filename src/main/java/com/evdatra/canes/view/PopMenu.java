package com.evdatra.canes.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdatra.canes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A drop-down menu: a PopupWindow holding a list of text items (layouts popmenu and
 * pomenu_item). Item positions follow the order in which items were added. The menu stays open
 * after an item click; callers dismiss it.
 */
public class PopMenu {
	private final Context mContext;
	private final List<String> mItems = new ArrayList<String>();
	private final ArrayAdapter<String> mAdapter;
	private final ListView mListView;
	private final PopupWindow mPopupWindow;

	public PopMenu(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		mListView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, mItems);
		mListView.setAdapter(mAdapter);

		mPopupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is what lets a touch outside or the back key close the window.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	public void addItems(String[] items) {
		Collections.addAll(mItems, items);
		mAdapter.notifyDataSetChanged();
	}

	/** Items may arrive after the menu was built, from a server reply; the list refreshes. */
	public void addItem(String item) {
		mItems.add(item);
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/** Opens the menu below the anchor, popmenu_yoff lower. */
	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor, 0,
				mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
