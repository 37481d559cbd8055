/*
 * Shows a menu dialog anchored to the bottom of the screen, turning each map in the list into one
 * inflated row. Each row shows the value under key in its item_id view and the value under name on
 * its button. Tapping a row reports that row's key value through ISelectItem, while the cancel
 * button only dismisses. Layouts and drawables come from the fragment's activity when a fragment
 * was given, and from the activity otherwise.
 */
package com.evdatra.canes.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.canes.R;

import java.util.List;
import java.util.Map;

public class SelectItemPopupWindow extends AlertDialog implements View.OnClickListener {
	public static final String TAG="SelectItemPopupWindow";
	Activity mActivity;
	Fragment mFragment;
	private Button btn_cancel;
	private List<Map<String,String>> itemlist;
	private String key,name;
	private ISelectItem item;
	
	public SelectItemPopupWindow(ISelectItem item,Activity activity,List<Map<String,String>> list,String key,String name) {
		super(activity);
		mActivity = activity;
		itemlist=list;
		this.key=key;
		this.name=name;
		this.item=item;
	}

	public SelectItemPopupWindow(ISelectItem item,Fragment fragment,List<Map<String,String>> list,String key,String name) {
		super(fragment.getActivity());
		mFragment = fragment;
		itemlist=list;
		this.key=key;
		this.name=name;
		this.item=item;
	}


	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_item_dialog);

		getWindow().setGravity(Gravity.BOTTOM);
	    getWindow().setWindowAnimations(R.style.dialog_aniamtion);
		LinearLayout parent=(LinearLayout)findViewById(R.id.alert_item_parent);


		btn_cancel = (Button) findViewById(R.id.btn_item_cancel);
		btn_cancel.setOnClickListener(this);

		Drawable top,bottom,middle;
		if(mFragment!=null){
			top = mFragment.getActivity().getResources().getDrawable(R.drawable.selector_bottom_menu_top);
			bottom = mFragment.getActivity().getResources().getDrawable(R.drawable.selector_bottom_menu_bottom);
			middle = mFragment.getActivity().getResources().getDrawable(R.drawable.selector_bottom_menu_middle);
		}else{
			top = mActivity.getResources().getDrawable(R.drawable.selector_bottom_menu_top);
			bottom = mActivity.getResources().getDrawable(R.drawable.selector_bottom_menu_bottom);
			middle = mActivity.getResources().getDrawable(R.drawable.selector_bottom_menu_middle);
		}
		for(int j=0;j<itemlist.size();j++)
		{
			Map<String,String> map=itemlist.get(j);
			View v;
			if(mFragment!=null){
				LayoutInflater in = LayoutInflater.from(mFragment.getActivity());
				v = in.inflate(R.layout.item_alert_dialog, null);

			}else{
				LayoutInflater in = LayoutInflater.from(mActivity);
				v=in.inflate(R.layout.item_alert_dialog, null);
			}
			TextView item_id=(TextView)v.findViewById(R.id.item_id);
			item_id.setText(map.get(key));
			TextView item_btn=(TextView)v.findViewById(R.id.item_btn);
			item_btn.setText(map.get(name));
			// Backgrounds depend on position: the first row gets top, the last gets bottom and the
			// rest get middle. With a single row the top check runs last, so top wins.
			item_btn.setBackgroundDrawable(middle);
			if(j==itemlist.size()-1){
				item_btn.setBackgroundDrawable(bottom);
			}
			if(j==0){
				item_btn.setBackgroundDrawable(top);
			}
			// The listener sits on the whole inflated row, so onClick finds the id view inside the
			// clicked view.
			v.setOnClickListener(this);
			parent.addView(v);
		}

	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_item_cancel)
		dismiss();
		else{
		 // Any click other than cancel comes from a row. The text in that row's item_id view is
		 // passed on, and the dialog stays open.
		 TextView key=(TextView)v.findViewById(R.id.item_id);
		  item.onItemSelected(key.getText().toString());
		}
	}
	
	public interface ISelectItem{
		public void onItemSelected(String item_id);
	}
}
