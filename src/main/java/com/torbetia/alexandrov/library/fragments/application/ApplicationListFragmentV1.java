/*
 * Shows the application list as a GridView. onCreateView inflates fragment_app_list_v1 and binds
 * the adapter that the base onCreate built. Android calls onCreate before onCreateView, so
 * m_adapter is already set when it is bound here.
 */
package com.torbetia.alexandrov.library.fragments.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torbetia.alexandrov.library.R;

public class ApplicationListFragmentV1 extends ApplicationListFragment
{
	private GridView gvApps;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView =
				(ViewGroup)inflater.inflate(R.layout.fragment_app_list_v1, container, false);
		
		gvApps = rootView.findViewById(R.id.gv_apps);
		gvApps.setAdapter(m_adapter);
		
		return rootView;
	}
	
	public static ApplicationListFragmentV1 newInstance()
	{
		return new ApplicationListFragmentV1();
	}
}
