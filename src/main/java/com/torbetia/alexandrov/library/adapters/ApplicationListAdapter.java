/*
 * ListView adapter that shows an ApplicationArray, choosing the row layout and view holder from
 * LibraryDefines.VERSION_APP_LIST: 1, 2, or the base layout for any other value. The constructor
 * computes the title typeface and a row height of one third of the usable screen height once, then
 * passes each to the holders that take it. Clicks go from the holder through a listener installed
 * on every bind to the fragment's listener. setApplications replaces the whole array and redraws
 * the list.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.application.ApplicationViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.application.ApplicationViewHolderV0;
import com.torbetia.alexandrov.library.adapters.holders.application.ApplicationViewHolderV1;
import com.torbetia.alexandrov.library.adapters.holders.application.ApplicationViewHolderV2;
import com.torbetia.alexandrov.library.fragments.application.ApplicationListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.utils.DeviceUtils;

public class ApplicationListAdapter extends BaseAdapter {

    //region Fields
    private Context m_context;
    private ApplicationListFragment.IApplicationListListener m_listener;
    /**
     * Starts empty, so getCount is 0 until setApplications is called.
     */
    private ApplicationArray m_apps = new ApplicationArray();

    private Typeface m_typefaceTitle;
    private int m_itemHeight;
    //endregion

    //region Init
    public ApplicationListAdapter(Context context, ApplicationListFragment.IApplicationListListener listener) {
        m_context = context;
        m_listener = listener;
        m_typefaceTitle = StyleManager.getInstance(m_context).getTypeface(StyleManager.FONT_ID_BOOK_APP_TITLE);

        Point size = DeviceUtils.getAppUsableScreenSize(context);
        // Only the version 2 holder uses this height; on a usable height of 1920 px each row gets
        // 640 px.
        m_itemHeight = size.y / 3;
    }
    //endregion

    //region Adapter
    @Override
    public int getCount() {
        return m_apps.size();
    }

    @Override
    public Application getItem(int position) {
        return m_apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // creates or reuses the View for an item referenced by the Adapter
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ApplicationViewHolder holder;

        // A fresh view is inflated with its holder stored in the tag. A recycled view returns the
        // holder kept in its tag, which was built for the same layout version.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(m_context);
            switch (LibraryDefines.VERSION_APP_LIST) {
                case 1:
                    view = inflater.inflate(R.layout.item_app_v1, parent, false);
                    holder = new ApplicationViewHolderV1(view, m_typefaceTitle);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.item_app_v2, parent, false);
                    holder = new ApplicationViewHolderV2(view, m_itemHeight);
                    break;
                default:
                    view = inflater.inflate(R.layout.item_app_v0, parent, false);
                    holder = new ApplicationViewHolderV0(view, m_typefaceTitle);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (ApplicationViewHolder) view.getTag();
        }

        // The forwarding listener is replaced on every bind, and m_listener is checked at click
        // time, so clicks are dropped while no listener is set.
        holder.setApplicationListener(new ApplicationViewHolder.IApplicationListener() {
            @Override
            public void onApplicationSelected(Application app) {
                if (m_listener != null)
                    m_listener.onApplicationSelected(app);
            }
        });
        Application app = m_apps.get(position);
        holder.setContent(m_context, app);

        return view;
    }
    //endregion

    //region Set params
    public void setApplications(ApplicationArray apps) {
        m_apps = apps;
        notifyDataSetChanged();
    }

    /**
     * The argument is not used; every row is redrawn.
     */
    public void refreshApplication(Application app) {
        notifyDataSetChanged();
    }
    //endregion
}
