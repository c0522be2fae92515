/*
 * Supplies the list fragments for a fixed number of tabs, each built from the fragment type stored
 * at its position. Fragments are recorded by position when instantiated and forgotten when
 * destroyed, so getFragment returns null for a page that is not currently created. getItemPosition
 * always answers POSITION_NONE, so each notifyDataSetChanged destroys and rebuilds the pages.
 * setFragmentTypes sends one when a type changes.
 */
package com.torbetia.alexandrov.library.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.fragments.book.ListFragment;

import java.util.HashMap;
import java.util.Map;

public class TabBooksListPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager m_fragmentManager;
    private Map<Integer, ListFragment> m_map = new HashMap<>();
    private ListFragment.FragmentType[] m_types;

    public TabBooksListPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        m_fragmentManager = fm;
        // The length is fixed here; all types start as null until setFragmentTypes fills them.
        m_types = new ListFragment.FragmentType[count];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListFragment fragment = (ListFragment)super.instantiateItem(container, position);
        m_map.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return m_types.length;
    }

    @Override
    public Fragment getItem(int position) {
        return ListFragment.createFragment(m_types[position], position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        try {
            // Removing the fragment, rather than only detaching it, means the next instantiateItem
            // for this position builds a new one through getItem with the current type.
            m_fragmentManager.beginTransaction().remove(getFragment(position)).commitNow();

        } catch (NullPointerException e) {
            // A NullPointerException here is only logged, so the map entry is still dropped.
            e.printStackTrace();
        }
        m_map.remove(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public ListFragment getFragment(int index) {
        return m_map.get(index);
    }

    public int getFragmentPosition(ListFragment.FragmentType fragmentType) {
        for(int i =0; i< m_types.length; i++) {
            if(fragmentType == m_types[i])return i;
        }
        return -1;
    }

    public int getFragmentPosition(ListFragment fragment) {
        for(Integer index: m_map.keySet()) {
            // Matches by identity among instantiated fragments only, and returns -1 otherwise.
            if(m_map.get(index) == fragment)return index;
        }
        return -1;
    }

    public void setFragmentTypes(ListFragment.FragmentType[] types) {
        boolean changed = false;
        // Only the overlapping prefix is copied: with 3 tabs and 2 types, tab 2 keeps its old
        // type.
        for(int i=0; i<m_types.length && i<types.length; i++) {
            if(m_types[i] != types[i]) {
                m_types[i] = types[i];
                changed = true;
            }
        }
        if(changed)
            notifyDataSetChanged();
    }
}
