/*
 * Lists workers for picking and narrows them by typed text. mAllUsers keeps the full list.
 * mShownUsers is what getCount, getItem and getView read; it starts as the same list object and is
 * replaced by each filter result. Each filter pass builds a new list and publishes it, so
 * filtering never changes mAllUsers.
 */
package com.evdatra.canes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.model.MobileUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Worker rows for picking a worker (layout list_item_customer_picker: name and phone). The filter
 * keeps the workers whose name or phone contains the typed text; getItem indexes the rows shown.
 */
public class CutomerSortAdapter extends BaseAdapter implements Filterable {
	private final Context mContext;
	/**
	 * Every filter pass searches this whole list, so an earlier result never narrows a later one.
	 */
	private final List<MobileUser> mAllUsers;
	private List<MobileUser> mShownUsers;
	private Filter mFilter;

	public CutomerSortAdapter(Context context, List<MobileUser> users) {
		mContext = context;
		mAllUsers = users;
		mShownUsers = users;
	}

	@Override
	public int getCount() {
		return mShownUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mShownUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the shown list, so ids change after each filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MobileUser user = mShownUsers.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_customer_picker, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.customer_name_textview);
			holder.phone = (TextView) convertView.findViewById(R.id.mobile_phone_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(user.getUserName());
		holder.phone.setText(user.getTelphone());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// The filter is created once and reused by every later getFilter call.
		if (mFilter == null) {
			mFilter = new UserFilter();
		}
		return mFilter;
	}

	/** Case-insensitive "contains" on name or phone; empty text shows everyone. */
	private class UserFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<MobileUser> matches = new ArrayList<MobileUser>();
			// The text is trimmed and lowercased with the default locale, the same way contains
			// lowercases each value. For example, " Li " matches "li" inside "Lily".
			String text = constraint == null ? "" : constraint.toString().trim()
					.toLowerCase(Locale.getDefault());
			for (MobileUser user : mAllUsers) {
				// Text that is empty after trimming keeps every worker.
				if (text.length() == 0 || contains(user.getUserName(), text)
						|| contains(user.getTelphone(), text)) {
					matches.add(user);
				}
			}
			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// publishResults runs on the UI thread after performFiltering has finished on a worker
			// thread, so the list is swapped and redrawn on the thread that reads it.
			mShownUsers = (List<MobileUser>) results.values;
			notifyDataSetChanged();
		}

		private boolean contains(String value, String text) {
			// A null name or phone never matches.
			return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
		}
	}

	static class ViewHolder {
		TextView name;
		TextView phone;
	}
}
