package net.eldazo.sahara.ui.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class RunPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFgs;
	public RunPagerAdapter(FragmentManager fm,List<Fragment> mFgs) {
		super(fm);
		this.mFgs = mFgs;
	}
	
	@Override
	public Fragment getItem(int position) {
        return mFgs.get(position);
    }
	
	@Override
	public int getCount() {
        // A null list yields zero pages, so the pager never asks getItem for a page.
        return mFgs != null ? mFgs.size() : 0;
    }

}
