package com.evdatra.canes.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.customview.SwipeXListView;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.ImageLoaderUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker rows (layout item_worker_info): head picture, name, rating, skill and level, price,
 * address and distance.
 * <p>
 * With a SwipeXListView the rows swipe open to a "cancel collection" button (the collected-workers
 * screen). The button cancels the collection on the server and, once that succeeds, dismisses the
 * row through the list view, whose listener removes it. Without one (null) the back view is hidden.
 */
public class MyWorkerListAdapter extends ListRowAdapter<MobileUser> {
	private final SwipeXListView mSwipeListView;
	private final DisplayImageOptions mImageOptions;
	private final DecimalFormat mNumberFormat = new DecimalFormat("0.##");

	public MyWorkerListAdapter(Context context, int resource, List<MobileUser> objects,
			SwipeXListView swipeListView) {
		super(context, resource, objects);
		mSwipeListView = swipeListView;
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.myhome_head)
				.showImageForEmptyUri(R.drawable.myhome_head)
				.showImageOnFail(R.drawable.myhome_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MobileUser user = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_worker_info,
					parent, false);
			holder = new ViewHolder();
			holder.front = convertView.findViewById(R.id.swipelist_frontview);
			holder.back = convertView.findViewById(R.id.swipelist_backview);
			holder.cancelButton = convertView.findViewById(R.id.connection_button);
			holder.picture = (ImageView) convertView.findViewById(R.id.worker_pic_imageview);
			holder.name = (TextView) convertView.findViewById(R.id.worker_username);
			holder.point = (RatingBar) convertView.findViewById(R.id.worker_point);
			holder.skill = (TextView) convertView.findViewById(R.id.company);
			holder.price = (TextView) convertView.findViewById(R.id.worker_price);
			holder.address = (TextView) convertView.findViewById(R.id.worker_address);
			holder.distance = (TextView) convertView.findViewById(R.id.worker_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows start closed, a recycled one too; SwipeXListView shows the back view when a swipe
		// begins.
		holder.front.animate().cancel();
		holder.front.setTranslationX(0);
		if (mSwipeListView != null) {
			holder.back.setVisibility(View.INVISIBLE);
			final MobileUser worker = user;
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelCollection(worker);
				}
			});
		} else {
			holder.back.setVisibility(View.GONE);
		}

		ImageLoaderUtil.getImageLoaderInstance(getContext()).displayImage(user.getIcon(),
				holder.picture, mImageOptions);
		holder.name.setText(user.getUserName());
		Float point = user.getPoint();
		holder.point.setRating(point == null ? 0f : point);
		holder.skill.setText(skillText(user));
		Double price = user.getPrice();
		holder.price.setText(price == null ? "" : "￥" + mNumberFormat.format(price));
		holder.address.setText(user.getAddress());
		Double distance = user.getDistance();
		// The server gives the distance in kilometres.
		holder.distance.setText(distance == null ? "" : mNumberFormat.format(distance) + "km");
		return convertView;
	}

	/** "skill level", either part left out when empty. */
	private String skillText(MobileUser user) {
		StringBuilder text = new StringBuilder();
		if (!TextUtility.isEmpty(user.getSkillName())) {
			text.append(user.getSkillName());
		}
		if (!TextUtility.isEmpty(user.getLevelName())) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(user.getLevelName());
		}
		return text.toString();
	}

	/**
	 * Sends api_collection_cancel (uid, mwid) as the worker detail screen does. On success the
	 * local collected-worker ids drop the worker and the row is dismissed; otherwise the reason
	 * is shown.
	 */
	private void cancelCollection(final MobileUser worker) {
		final Context context = getContext();
		final LoginCacheUtil cacheUtil = new LoginCacheUtil(context.getApplicationContext());
		MobileUser loginUser = cacheUtil.getMobileUser();
		if (loginUser == null) {
			return;
		}
		ConnectionUtil connectionUtil = ConnectionUtil.getInstance(context);
		JSONObject param = connectionUtil.getGetConnectParamJson();
		try {
			param.put("uid", loginUser.getId() + "");
			param.put("mwid", worker.getMwid() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = connectionUtil.getPostConnectParam(param);
		BaseTask.DisplayDataInterface cancelled = new BaseTask.DisplayDataInterface() {
			@Override
			public void displayData(String json, boolean isCache, String backparams)
					throws Exception {
				JSONObject reply = new JSONObject(json);
				if ("200".equals(reply.optString("status"))) {
					if (worker.getMwid() != null) {
						cacheUtil.cancelFavouriteWorker(context, worker.getMwid());
					}
					// The row may have moved while the request ran.
					int index = getPosition(worker);
					if (index >= 0) {
						mSwipeListView.dismiss(index);
					}
				} else {
					Toast.makeText(context, reply.optString("reason"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		BaseTask bt = new BaseTask(cancelled, context,
				((FragmentActivity) context).getSupportFragmentManager(),
				"api_collection_cancel", null, params, "api_collection_cancel");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	static class ViewHolder {
		View front;
		View back;
		View cancelButton;
		ImageView picture;
		TextView name;
		RatingBar point;
		TextView skill;
		TextView price;
		TextView address;
		TextView distance;
	}
}
