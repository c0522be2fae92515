/*
 * Lists every stored book application. The list is read from the database once at creation, and
 * the list fragment receives it when it reports its creation. A selected application opens the
 * preview for a result. The returned application is reloaded from the database, swapped into the
 * list and refreshed in the fragment, so changes such as the viewed mark show without reloading
 * everything.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.application.ApplicationListFragment;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;

/**
 * Activity to show list of book applications
 */

public class ApplicationsListActivity extends SidePanelTitlebarWallpaperActivity implements ApplicationListFragment.IApplicationListListener {
    /**
     * Handed to the fragment in onFragmentCreated; entries are replaced in place after a preview.
     */
    protected ApplicationArray m_apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_apps_list);

        ApplicationDbHelper appDbHelper = new ApplicationDbHelper();
        m_apps = appDbHelper.getAll();

        setTitlebarTitle(R.string.title_book_apps);

        showListFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        switch (requestCode) {
            case ApplicationPreviewActivity.REQUEST_CODE:
                // Both results carry the application. When i is null, nothing is refreshed.
                if (i != null) {
                    Bundle bundle = i.getExtras();

                    if (bundle != null) {
                        Application app = bundle.getParcelable(ApplicationPreviewActivity.INTENT_PARAM_APPLICATION);

                        if (app != null) {
                            ApplicationDbHelper appDbHelper = new ApplicationDbHelper();

                            // The returned parcel is only a key; the database copy carries the
                            // current state.
                            app = appDbHelper.get(app);

                            // Found with indexOf, so the lookup relies on Application's equality.
                            int appInd = m_apps.indexOf(app);

                            if (appInd >= 0) {
                                m_apps.set(appInd, app);
                            }

                            // The fragment is asked to refresh even when the application was not
                            // found in the list.
                            refreshApplication(app);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentCreated(BaseFragment fragment) {
        // The cast holds as long as the list fragment is the only fragment that reports creation
        // here.
        ApplicationListFragment listFragment = (ApplicationListFragment)fragment;

        listFragment.setApplicationList(m_apps);
    }

    @Override
    public void onApplicationSelected(Application app) {
        Intent intent = ApplicationPreviewActivity.getStartIntent(this, app);

        startActivityForResult(intent, ApplicationPreviewActivity.REQUEST_CODE);
    }

    protected void refreshApplication(Application app) {
        ApplicationListFragment listFragment = getListFragment();

        listFragment.refreshApplication(app);
    }

    /**
     * Shows list of applications
     */

    protected void showListFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ApplicationListFragment listFragment = ApplicationListFragment.newInstance();

        // The fragment gets its data later, through onFragmentCreated, not from this transaction.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_app_list, listFragment)
                .commit();
    }

    protected ApplicationListFragment getListFragment() {
        return (ApplicationListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_app_list);
    }
}
