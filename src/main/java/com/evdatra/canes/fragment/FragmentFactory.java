/*
 * Maps a tab index to a new fragment: 0 to 3 give the home, worker-search, order and personal
 * pages; any other index falls back to a new FirstFragment.
 */
package com.evdatra.canes.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {
    public static Fragment getInstanceByIndex(int index){
        Fragment fragment = null;
        switch(index)
        {
            case 0:
               fragment = new FirstFragmentV2();
                break;
            case 1:
                fragment = new FirstSearchWorkerFragment();
                break;
            case 2:
                fragment = new MyOrderFragment();
                break;
            case 3:
                fragment = new MyHomeFragment();
                break;
            default:
                break;
        }
        if(fragment == null)
            fragment = new FirstFragment();
        return fragment;
    }


    /**
     * Empty; it does not change any fragment.
     */
    public void replaceFragmentContent(Fragment  fragment, String tag){

    }

}
