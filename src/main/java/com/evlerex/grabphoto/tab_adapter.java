/*
 * Gives the pager its pages: position 0 builds a new time_capture_fragment and position 1 a new
 * quick_capture_fragment on each call. The count comes from the constructor, and positions above 1
 * return null.
 */
package com.evlerex.grabphoto;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class tab_adapter extends FragmentPagerAdapter {

    private Context myContext;
    private int totalTabs;


    public tab_adapter(Context context,FragmentManager fragmentManager,int totalTabs) {
        super(fragmentManager);
        myContext=context;
        this.totalTabs=totalTabs;
    }

    @Override
    public Fragment getItem(int position) {

       switch (position){
           case 0:
               return new  time_capture_fragment();
           case 1:
               return new quick_capture_fragment();
       }
       return  null;
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
