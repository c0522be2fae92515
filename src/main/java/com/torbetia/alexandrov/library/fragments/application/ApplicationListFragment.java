/*
 * Base for fragments that show Application objects through one ApplicationListAdapter held in
 * m_adapter. onCreate builds the adapter with the host listener, and each subclass binds it to its
 * own view in onCreateView. setApplicationList and refreshApplication only forward to the adapter,
 * so they need onCreate to have run.
 */
package com.torbetia.alexandrov.library.fragments.application;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torbetia.alexandrov.library.adapters.ApplicationListAdapter;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;

public abstract class ApplicationListFragment extends BaseFragment
{
	public interface IApplicationListListener extends IFragmentListener
	{
		void onApplicationSelected(Application app);
	}

	protected ApplicationListAdapter m_adapter;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// m_listener comes from BaseFragment; the cast throws ClassCastException if the host
		// listener does not implement IApplicationListListener.
		m_adapter = new ApplicationListAdapter(getContext(), (IApplicationListListener)m_listener);
	}
	
	public void setApplicationList(ApplicationArray apps)
	{
		m_adapter.setApplications(apps);
	}
	
	public void refreshApplication(Application app)
	{
		m_adapter.refreshApplication(app);
	}
	
	public static ApplicationListFragment newInstance()
	{
		ApplicationListFragment fragment = null;
		
		// The mode is fixed at 2, so newInstance always returns ApplicationListFragmentV2; a value
		// outside 0 to 2 would return null.
		int mode = 2;
		switch(mode)
		{
			case 0: fragment = ApplicationListFragmentV0.newInstance(); break;
			case 1: fragment = ApplicationListFragmentV1.newInstance(); break;
			case 2: fragment = ApplicationListFragmentV2.newInstance(); break;
		}
		
		return fragment;
	}

}
