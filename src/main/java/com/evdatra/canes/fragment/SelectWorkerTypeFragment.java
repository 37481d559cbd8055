/*
 * Shows a bottom-anchored dialog with a single wheel of four fixed worker types, built in onCreate
 * from workerTypes. Submit reports the chosen entry as a 1-based number through ISelectWorkerType
 * and closes the dialog; cancel just closes it.
 */
package com.evdatra.canes.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.evdatra.canes.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectWorkerTypeFragment extends AlertDialog
		implements View.OnClickListener {
	FragmentActivity mActivity;
	Fragment mFragment;
	
	public static final String TAG = "SelectWorkerTypeFragment";
	
	private WheelView workerTypeView;

	
    protected static final int NO_RESOURCE = 0;
	private Button cancelButton;
	private Button submitButton;
	
	/**
	 * The order fixes the numbers that submit reports: position i is sent as i + 1, so the entries
	 * map to 1 through 4.
	 */
	private final String[] workerTypes = new String[] { "项目经理", "设计师", "监理", "所有" };

	ArrayWheelAdapter<String> workerTypeAdapter;
	
	/**
	 * The fragment must be attached, since its activity is the dialog's context.
	 */
	public SelectWorkerTypeFragment(Fragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
		mActivity = fragment.getActivity();
	}
	public SelectWorkerTypeFragment(FragmentActivity activity) {
		super(activity);
		mActivity = activity;
	}
	
	 @SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Requested before super.onCreate and setContentView, because Android allows window
			// features only before content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fragment_select_worker_type);
			
			cancelButton = (Button)findViewById(R.id.cancel_button);
			submitButton = (Button)findViewById(R.id.submit_button);
			
			cancelButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
			
			getWindow().setGravity(Gravity.BOTTOM);//显示在底部
			getWindow().setWindowAnimations(R.style.dialog_aniamtion);
			
				workerTypeView = (WheelView) findViewById(R.id.worker_type_wheel);
			workerTypeAdapter =
			        new ArrayWheelAdapter<String>(mActivity, workerTypes);
			workerTypeAdapter.setTextSize(18);
			workerTypeView.setViewAdapter(workerTypeAdapter);
			workerTypeView.setVisibleItems(5);
			// Opens on position 1, the second entry, which submit would report as 2.
			workerTypeView.setCurrentItem(1);
		}
	    ISelectWorkerType selectWorkerType;
		public void setSelectWorkerTypeCallback(ISelectWorkerType selectWorkerType) {
			this.selectWorkerType = selectWorkerType;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
        	case R.id.submit_button:
        		// Adds 1 to the zero-based wheel position. setSelectWorkerTypeCallback must be
        		// called before submit, since the callback is invoked without a null check.
        		selectWorkerType.onWorkerTypeSelected(workerTypeView.getCurrentItem() + 1, true);
				dismiss();
				break;
        	case R.id.cancel_button:
				dismiss();
				break;

        	default:
        		break;
			}
		}
		
		/**
		 * workerType ranges from 1 to 4, following the order of workerTypes.
		 */
		public interface ISelectWorkerType {
			void onWorkerTypeSelected(int workerType, boolean submitted);
		}
		/**
		 * Text adapter over its own copy of the four names, drawn into the country_name view of
		 * country_layout.
		 */
		private class SkillAdapter extends AbstractWheelTextAdapter {
		    private String workerTypes[] = new String[] { "项目经理", "设计师", "监理", "所有" };
		    
		    /**
		     * Constructor
		     */
		    protected SkillAdapter(Context context) {
		        super(context, R.layout.country_layout, NO_RESOURCE);
		        setItemTextResource(R.id.country_name);
		    }
		    
		    @Override
		    public View getItem(int index, View cachedView, ViewGroup parent) {
		        return super.getItem(index, cachedView, parent);
		    }

		    @Override
			public int getItemsCount() {
		        return workerTypes.length;
		    }
		    
		    @Override
		    protected CharSequence getItemText(int index) {
		        return workerTypes[index];
		    }
		}
		
}
