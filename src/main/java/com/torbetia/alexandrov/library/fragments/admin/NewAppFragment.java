/*
 * Promotes another app: shows an image loaded from the stored app_info object's m_urlNew, and its
 * download button advances AdminActivity's flow and opens the store page for m_packageNameNew.
 * app_info is read once in onCreateView into m_appInfo, which both the image loader and the
 * download handler use later.
 */
package com.torbetia.alexandrov.library.fragments.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.AdminActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.squareup.picasso.Picasso;

public class NewAppFragment extends Fragment {

    public NewAppFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_new, container, false);

        LibrarySettingsManager settingsMgr = LibraryApplication.getInstance().getSettingsManager();
        m_appInfo = settingsMgr.getObject("app_info", AppInfo.class);

        final ImageView ivAd =  rootView.findViewById(R.id.iv_ad);
        // Before the first layout pass the measured width is 0, so loading waits for layout; a
        // real width is needed to scale the image.
        int width = ivAd.getMeasuredWidth();
        if (width > 0)
        {
            loadAd(ivAd, width);
        }
        else
        {
            ivAd.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                public void onLayoutChange(View v, int l, int t, int r, int b, int oL, int oT, int oR, int oB)
                {
                    // Removed first so the image loads once rather than on every later relayout.
                    v.removeOnLayoutChangeListener(this);
                    // r - l is the laid-out width, for example left 16 and right 1064 give 1048
                    // pixels.
                    loadAd((ImageView) v, r - l);
                }
            });
        }

        View view = rootView.findViewById(R.id.iv_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdminActivity().performNextStep();
            }
        });

        view = rootView.findViewById(R.id.btn_download);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminActivity activity = getAdminActivity();
                // Unlike the update screen, no finishAffinity here: the admin flow moves on while
                // the store page opens.
                activity.performNextStep();
                PlayMarketUtils.openPlayMarket(activity, m_appInfo.m_packageNameNew);
            }
        });

        return rootView;
    }

    protected AppInfo m_appInfo;

    protected void loadAd(ImageView imageView, int width)
    {
        // Height 0 tells Picasso to keep the aspect ratio, so a 1200x600 image resized to width
        // 600 becomes 600x300.
        Picasso.with(getContext()).load(m_appInfo.m_urlNew).resize(width, 0).into(imageView);
    }

    private AdminActivity getAdminActivity()
    {
        return (AdminActivity) getActivity();
    }

    public static NewAppFragment getInstance()
    {
        return new NewAppFragment();
    }
}
