// Stand-in for the adbrix tracer SDK (outside ad service): the promotion dialog's slide pager.
package com.igaworks.adbrixtracersdk.cpe.activitydialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PlaceDetailsFragment extends Fragment {
	public static PlaceDetailsFragment pdFragment;
	public ViewPager mPager;

	public static PlaceDetailsFragment newInstance(int campaignKey, int slideNo, boolean unused) {
		PlaceDetailsFragment f = new PlaceDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("campaignKey", campaignKey);
		args.putInt("slideNo", slideNo);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pdFragment = this;
		mPager = new ViewPager(getActivity());
		return mPager;
	}
}
