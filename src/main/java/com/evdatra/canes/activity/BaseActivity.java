/*
 * Base screen class that gives subclasses shared title-bar helpers, soft-keyboard show and hide,
 * and notification clearing. The title bar has a left button that closes the screen, a right
 * button whose image, text and visibility can be set, and a title text. Each helper looks its
 * views up by fixed ids on every call, so it only works after the subclass's setContentView has
 * installed a layout that contains those ids. Only setTitle tolerates a missing view; the others
 * assume the ids exist.
 */
package com.evdatra.canes.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evdatra.canes.R;

public class BaseActivity extends FragmentActivity{
	/**
	 * Takes a View so it can serve directly as a click handler; it just closes the current screen.
	 */
	public void clickLeftButton(View v){
		this.finish();
	}
	
	public void clickRightButton(View v){
	}
	
	/**设置左边按钮图片
	 * @param resourceid
	 */
	public void setLeftButtonView(int resourceid){
		// Assumes the left_button container's first child is an ImageView; any other child type
		// throws ClassCastException.
		LinearLayout ll = (LinearLayout)findViewById(R.id.left_button);
		ImageView iv = ((ImageView)(ll).getChildAt(0));
		iv.setImageResource(resourceid);
	}
	
	/**设置右边按钮图片
	 * @param resourceid
	 */
	public void setRightButtonView(int resourceid){
		LinearLayout ll = (LinearLayout)findViewById(R.id.right_button);
		// Replaces all existing children, so afterwards child 0 is this ImageView.
		// setRightButtonText needs child 0 to be a TextView, which no longer holds once this
		// method has run.
		ll.removeAllViews();
		ImageView iv = new ImageView(ll.getContext());
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so these params are valid
		// for a child of the LinearLayout.
		iv.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		iv.setImageResource(resourceid);
		ll.addView(iv);
	}
	/**设置右边按钮文字并显示
	 * @param resourceid
	 */
	public void setRightButtonText(int resourceid){
		LinearLayout ll = (LinearLayout)findViewById(R.id.right_button);
		TextView tv = ((TextView)(ll).getChildAt(0));
		tv.setText(resourceid);
		showRightTitleButton(true);
	}
	
	/**是否显示右边按钮
	 * @param isShow
	 */
	public void showRightTitleButton(boolean isShow){
		LinearLayout ll = (LinearLayout)findViewById(R.id.right_button);
		if(isShow){
			ll.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE hides the button but keeps its space, so the title does not shift.
			ll.setVisibility(View.INVISIBLE);
		}
	}
	
	/**设置标题
	 * @param title
	 */
	public void setTitle(String title){
		// Overloads Activity.setTitle(CharSequence), so calls with a String land here; a null
		// title or a layout without title_textview is silently ignored.
		TextView tv = ((TextView)findViewById(R.id.title_textview));
        if(tv!=null&&title!=null)tv.setText(title);
	}
	
	
	/**
	 * 关闭输入键盘
	 */
	public void closeInputKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
        if (imm.isActive()) {   
            try {
            	//隐藏软键盘   
            	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
            }catch(NullPointerException npe){
            	// A null v makes getWindowToken throw; the exception is only logged and the
            	// keyboard stays as it was.
            	npe.printStackTrace(); 
            }
        } 
	}
	/**
	 * 打开输入键盘
	 */
	public void openInputKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
        if (imm.isActive()) {   
            try {
            	//显示软键盘   
            	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
            }catch(NullPointerException npe){
            	npe.printStackTrace(); 
            }
        }
	}
	
	/**
	 * 清除通知栏的数据
	 */
	public void clearNotification(){
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		// Cancels only the notification posted with id 0 and no tag.
		nm.cancel(0);
	}
	
}
