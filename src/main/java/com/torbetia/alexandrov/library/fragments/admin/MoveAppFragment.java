/*
 * Screen that runs AppDataCopyTask on this app's package name and then sends the user to the
 * package named in the stored "app_info" object. This fragment is the task's listener: it opens a
 * horizontal progress dialog at the start, forwards each progress count to AdminActivity, then
 * closes the dialog. On success it finishes the activity stack and opens the store page; on error
 * it shows the message and stays. The close and group buttons only delegate to AdminActivity.
 */
package com.torbetia.alexandrov.library.fragments.admin;

import android.app.ProgressDialog;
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
import com.torbetia.alexandrov.library.tasks.AppDataCopyTask;
import com.torbetia.alexandrov.library.utils.DialogUtils;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;

public class MoveAppFragment extends Fragment implements AppDataCopyTask.IAppDataCopyListener {
    public MoveAppFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_move, container, false);
        // The same form-field typeface is applied to both the title and the body text.
        Typeface typeface = StyleManager.getInstance(getContext()).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tv = rootView.findViewById(R.id.tv_move_title);
        tv.setTypeface(typeface);

        tv = rootView.findViewById(R.id.tv_move_text);
        tv.setTypeface(typeface);

        View view = rootView.findViewById(R.id.iv_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing skips this screen; AdminActivity.performNextStep decides what comes
                // next.
                getAdminActivity().performNextStep();
            }
        });

        view = rootView.findViewById(R.id.btn_download);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new task; the reference is held in m_appDataCopyTask until
                // onAppDataCopyEnd clears it.
                m_appDataCopyTask = new AppDataCopyTask(LibraryApplication.getInstance().getAppPackageName(), true, MoveAppFragment.this);
                m_appDataCopyTask.execute();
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

    /////////////////////////////////////////////////////////////////////////
    /// interface IAppDataCopyListener
    @Override
    public void onAppDataCopyBegin(int progressMax)
    {
        // A fragment that has left its activity (rotation, or the user left) shows nothing.
        if (getAdminActivity() == null)
            return;
        // progressMax comes from the task; if it reports 40, the bar runs from 0 to 40 and each
        // later count is forwarded through onAppDataCopied.
        ProgressDialog dlg = getAdminActivity().createProgress(getString(R.string.dialog_app_data_save_title), true, false);
        dlg.setMax(progressMax);
        dlg.setProgress(0);
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dlg.show();
    }

    @Override
    public void onAppDataCopied(int progressCnt)
    {
        // Counts arriving while the fragment is detached are dropped.
        if (getAdminActivity() != null)
            getAdminActivity().progress(progressCnt);
    }

    @Override
    public void onAppDataCopyEnd(String errorMessage)
    {
        // Cleared before the activity check so the task reference is released even on the early
        // return.
        m_appDataCopyTask = null;

        AdminActivity activity = getAdminActivity();
        if (activity == null)
            return;
        activity.destroyProgress();

        // A null or empty errorMessage means success; any other text is shown in an error dialog
        // and the flow stops, leaving the user on this screen.
        if (errorMessage != null && !errorMessage.isEmpty())
        {
            DialogUtils.showErrorMessage(activity, errorMessage, null);
            return;
        }

        // finishAffinity finishes this activity and those below it in the same task before
        // PlayMarketUtils is given the package name from app_info.
        activity.finishAffinity();

        LibrarySettingsManager settingsMgr = LibraryApplication.getInstance().getSettingsManager();
        AppInfo appInfo = settingsMgr.getObject("app_info", AppInfo.class);

        PlayMarketUtils.openPlayMarket(activity, appInfo.m_packageName);
    }
    // interface IAppDataCopyListener
    /////////////////////////////////////////////////////////////////////////


    private AppDataCopyTask m_appDataCopyTask = null;

    private AdminActivity getAdminActivity()
    {
        return (AdminActivity) getActivity();
    }

    /**
     * Factory with no arguments; equivalent to the public constructor.
     */
    public static MoveAppFragment getInstance()
    {
        return new MoveAppFragment();
    }
}
