/*
 * Base fragment that requires its host activity to implement IFragmentListener and, once the
 * activity is created, passes itself to that listener.
 */
package com.torbetia.alexandrov.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public interface IFragmentListener
    {
        void onFragmentCreated(BaseFragment fragment);
    }

    protected IFragmentListener m_listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            m_listener = (IFragmentListener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the host, so an activity that lacks the interface
            // fails at attach time.
            throw new ClassCastException(context.toString() + " must implement IFragmentListener");
        }
    }

    @Override
    public void onDetach()
    {
        // Cleared on detach so the fragment keeps no reference to an activity it has left.
        m_listener = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        m_listener.onFragmentCreated(this);
    }
}
