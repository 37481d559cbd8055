/*
 * Rotates a ViewPager automatically. The worker thread sleeps and computes the next index, and
 * onProgressUpdate, on the UI thread, moves the pager to that index wrapped by mod.
 */
package com.evdatra.canes.task;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

/**
 * Advances the pager every five seconds until setRunning(false) or an interrupt; the flag is only
 * checked after each sleep.
 */
public class AdvertisingPageChangeTask extends AsyncTask<String, String, String>{
	boolean isRunning = true;
	ViewPager pager;
	/**
	 * Recomputed from the pager on every tick, so a value given through setIdx is replaced at the
	 * next tick.
	 */
	int idx = 0;
	int mod;
	
    public AdvertisingPageChangeTask(ViewPager pager, int mod){
    	this.mod = mod;
    	this.pager = pager;
    }
    
	@Override
	protected String doInBackground(String... params) {
		while(isRunning){
			try {
				Thread.sleep(5000);
				// Reads the pager's current item from the background thread.
				idx = pager.getCurrentItem();
				idx ++;
				publishProgress();
			} catch (InterruptedException e) {
				e.printStackTrace();
				isRunning = false;
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// A mod of 0 or less skips the move and avoids a division by zero. Example: with 3 pages
		// and the current item at 2, idx becomes 3 and 3 % 3 = 0, which wraps to the first page.
		if (mod > 0) {
			pager.setCurrentItem(idx%mod, true);
		}
	}
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}

	public void setMod(int mod) {
		this.mod = mod;
	}
}
