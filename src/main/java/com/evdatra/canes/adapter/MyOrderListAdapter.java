/*
 * Binds order maps to list_item_my_orderlist rows and reuses recycled rows through a ViewHolder
 * kept in each view's tag. Each field gets a fixed label before its value, except the state, which
 * is shown without one.
 */
package com.evdatra.canes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatra.canes.R;

import java.util.List;
import java.util.Map;

/**
 * Order rows (layout list_item_my_orderlist). Each map holds the keys order_no, order_time,
 * order_username, order_skill, order_level and order_state, shown after a label each.
 */
public class MyOrderListAdapter extends ListRowAdapter<Map<String, String>> {

	public MyOrderListAdapter(Context context, int resource, List<Map<String, String>> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> order = getItem(position);
		ViewHolder holder;
		// A row is inflated and its six views are looked up only when there is no recycled row to
		// reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_my_orderlist, parent, false);
			holder = new ViewHolder();
			holder.orderNo = (TextView) convertView.findViewById(R.id.my_order_no);
			holder.time = (TextView) convertView.findViewById(R.id.my_order_time);
			holder.userName = (TextView) convertView.findViewById(R.id.my_order_username);
			holder.skill = (TextView) convertView.findViewById(R.id.my_order_skill);
			holder.level = (TextView) convertView.findViewById(R.id.my_order_level);
			holder.state = (TextView) convertView.findViewById(R.id.my_order_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key shows only the label; for example, an order without order_level shows
		// "级别：".
		holder.orderNo.setText("订单号：" + text(order.get("order_no")));
		holder.time.setText("下单时间：" + text(order.get("order_time")));
		holder.userName.setText("师傅：" + text(order.get("order_username")));
		holder.skill.setText("工种：" + text(order.get("order_skill")));
		holder.level.setText("级别：" + text(order.get("order_level")));
		// The state is shown on its own, with no label.
		holder.state.setText(text(order.get("order_state")));
		return convertView;
	}

	/**
	 * Turns null into "", because string concatenation would otherwise print "null" after the
	 * label.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	static class ViewHolder {
		TextView orderNo;
		TextView time;
		TextView userName;
		TextView skill;
		TextView level;
		TextView state;
	}
}
