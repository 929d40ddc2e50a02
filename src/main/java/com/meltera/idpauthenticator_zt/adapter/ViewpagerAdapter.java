/*
 * Supplies the two main tabs: position 0 builds IDPFragment and position 1 builds NetOtp_Fragment,
 * each titled from the titles array at the same index.
 */
package com.meltera.idpauthenticator_zt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meltera.idpauthenticator_zt.fragment.IDPFragment;
import com.meltera.idpauthenticator_zt.fragment.NetOtp_Fragment;

public class ViewpagerAdapter extends FragmentPagerAdapter {

	private Context context;
	
	/**
	 * The array length sets the page count, so a new tab needs both a title here and a case in
	 * getItem; positions without a case return null.
	 */
	private String[] titles = {"身份认证", "网络应用"};
	
	public ViewpagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		switch (position) {
		case 0:
			f = new IDPFragment();
			break;
			
		case 1:
			f = new NetOtp_Fragment();
			break;
		}
		
		return f;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
