/*
 * Shows the application list as a ListView. onCreateView inflates fragment_app_list_v0 and binds
 * the adapter that the base onCreate built. Android calls onCreate before onCreateView, so
 * m_adapter is already set when it is bound here.
 */
package com.torbetia.alexandrov.library.fragments.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbetia.alexandrov.library.R;

public class ApplicationListFragmentV0 extends ApplicationListFragment
{
	private ListView lvApps;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView =
				(ViewGroup)inflater.inflate(R.layout.fragment_app_list_v0, container, false);
		
		lvApps = rootView.findViewById(R.id.lv_apps);
		lvApps.setAdapter(m_adapter);
		
		return rootView;
	}
	
	public static ApplicationListFragmentV0 newInstance()
	{
		return new ApplicationListFragmentV0();
	}
}
