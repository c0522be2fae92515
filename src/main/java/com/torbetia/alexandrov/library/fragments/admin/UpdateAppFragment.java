/*
 * Tells the user an update is available, showing the message stored in app_info followed by a
 * fixed resource string. The download button finishes the activity stack and opens the store page
 * for this app's own package; close advances AdminActivity's flow, and the group button calls
 * joinVkGroup.
 */
package com.torbetia.alexandrov.library.fragments.admin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.AdminActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;

public class UpdateAppFragment extends Fragment {

    public UpdateAppFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_update, container, false);
        // Both text views share the form-field typeface from StyleManager.
        Typeface typeface = StyleManager.getInstance(getContext()).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tv = rootView.findViewById(R.id.tv_update_title);
        tv.setTypeface(typeface);

        tv = rootView.findViewById(R.id.tv_update_text);
        tv.setTypeface(typeface);
        LibrarySettingsManager settingsMgr = LibraryApplication.getInstance().getSettingsManager();
        AppInfo appInfo = settingsMgr.getObject("app_info", AppInfo.class);
        // Only the exact tag "<br>" becomes a newline, so "Fixes<br>Faster" shows as "Fixes" and
        // "Faster" on separate lines, then app_updated_text on a third; "<BR>" or "<br/>" stay as
        // written.
        tv.setText(appInfo.m_appUpdateMessage.replace("<br>", "\n") + "\n" + getString(R.string.app_updated_text));

        View view = rootView.findViewById(R.id.iv_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without updating; AdminActivity.performNextStep moves to whatever
                // follows.
                getAdminActivity().performNextStep();
            }
        });

        view = rootView.findViewById(R.id.btn_download);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminActivity activity = getAdminActivity();
                // Finishes this activity and those beneath it in its task, then passes it to
                // PlayMarketUtils with this app's own package name, not the one stored in
                // app_info.
                activity.finishAffinity();
                PlayMarketUtils.openPlayMarket(activity, LibraryApplication.getInstance().getAppPackageName());
            }
        });

        view = rootView.findViewById(R.id.btn_group);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdminActivity().joinVkGroup();
            }
        });

        return rootView;
    }

    private AdminActivity getAdminActivity()
    {
        return (AdminActivity) getActivity();
    }

    /**
     * Plain factory; nothing is stored in arguments.
     */
    public static UpdateAppFragment getInstance()
    {
        return new UpdateAppFragment();
    }
}
