/*
 * Provides shared title-bar and soft-keyboard helpers for fragments whose view holds a title text
 * view and left and right button containers. The title helpers look these views up through
 * getView() on every call, so they work only once the fragment's view exists. A left-button click
 * first hides the keyboard for the clicked view's window and then pops the fragment back stack.
 */
package com.evdatra.canes.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evdatra.canes.R;

public class BaseFragment extends Fragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getView();
	}
	
	/**
	 * The keyboard is hidden first, while the clicked button is still attached and its window
	 * token is valid; popping then returns to the previous back stack entry.
	 */
	public void clickLeftButton(View button) {
		closeInputKeyboard(button);
		getFragmentManager().popBackStack();
	}
	
	public void clickRightButton(View button) {
		
	}
    
    public void setLeftTitleButtonInvisible() {
        LinearLayout left = (LinearLayout) getView().findViewById(R.id.left_button);
        left.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Clears the right container and puts in a single wrap-content image of the given drawable
     * resource id, so repeated calls never stack images.
     */
    public void setRightButtonView(int pic) {

        LinearLayout right = (LinearLayout) getView().findViewById(R.id.right_button);
        right.removeAllViews();
        ImageView imageview = new ImageView(right.getContext());
        imageview.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        imageview.setImageResource(pic);
        right.addView(imageview);

    }
    
    /**
     * INVISIBLE rather than GONE, so a hidden button still takes its space in the title bar.
     */
    public void showRightTitleButton(boolean isShow) {
        LinearLayout right = (LinearLayout) getView().findViewById(R.id.right_button);
        if (isShow) {
           right.setVisibility(View.VISIBLE);
        } else {
            right.setVisibility(View.INVISIBLE);
        }
        
    }

    
    public void setTitle(String titleString) {
        TextView text = (TextView) getView().findViewById(R.id.title_textview);
        text.setText(titleString);
    }
	
	
	public void replaceFragmentContent(Fragment fragment, String tag) {
	}
	
	public void addFragment(Fragment fragment, String tag) {
	}
	
	/* close keyboard
	 */
	public void closeInputKeyboard(View viewFrom) {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks to hide only while an input method is active; a NullPointerException from the call
		// is logged and ignored.
		if (inputManager.isActive()) {
			try {
				inputManager.hideSoftInputFromWindow(viewFrom.getWindowToken(), 0);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/* open keyboard
	 */
	public void openInputKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown,
			// so calling this while it is open closes it.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
