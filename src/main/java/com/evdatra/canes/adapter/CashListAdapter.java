/*
 * Binds Cash records to item_cash_list rows and reuses recycled rows through a ViewHolder kept in
 * each view's tag.
 */
package com.evdatra.canes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.model.Cash;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Commission rows (layout item_cash_list): the record text from Cash.getContentStr() with its
 * date, and the commission earned.
 */
public class CashListAdapter extends ListRowAdapter<Cash> {
	/**
	 * Always shows two decimals: 5 gives "5.00" and 12.5 gives "12.50".
	 */
	private final DecimalFormat mMoneyFormat = new DecimalFormat("0.00");

	public CashListAdapter(Context context, int resource, List<Cash> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cash cash = getItem(position);
		ViewHolder holder;
		// A row is inflated only when there is none to reuse, and its views are looked up only
		// then.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cash_list,
					parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.cash_content_textview);
			holder.money = (TextView) convertView.findViewById(R.id.money_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content = cash.getContentStr();
		// Without a creation time, the row shows the record text alone on one line.
		if (cash.getShowCreateTime() != null) {
			content = content + "\n" + cash.getShowCreateTime();
		}
		holder.content.setText(content);
		// A null amount leaves the field empty rather than showing "+￥" alone; an amount of 5
		// shows "+￥5.00".
		holder.money.setText(cash.getGetMoney() == null ? ""
				: "+￥" + mMoneyFormat.format(cash.getGetMoney()));
		return convertView;
	}

	static class ViewHolder {
		TextView content;
		TextView money;
	}
}
