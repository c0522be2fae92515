/*
 * Shows fan fiction in a two-tab list of books and authors. On creation it starts two DataService
 * tasks, one reading and one downloading fan fiction, and their results come back through onEvent
 * to replace the list. A book row is flagged New by comparing it with the database version stored
 * under "db_version_shown_fanfics". When the activity finishes, that setting is advanced to the
 * current "db_version_fanfics" and "new_fanfics" is cleared.
 */
package com.torbetia.alexandrov.stalk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.activities.TabBooksListActivity;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.stalk.AppApplication;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.services.DataService;

public class FanficsActivity extends TabBooksListActivity
{
    public FanficsActivity()
    {
        super(2, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_books)));
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_authors)));

        showListFragment(ListFragment.FragmentType.Book);

        // Both tasks report back through onEvent and each one replaces the list, so whichever
        // result arrives last is what the user sees.
        Intent intent = new Intent(this, DataService.class);
        intent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.ReadFanfics));
        startService(intent);

        intent = new Intent(this, DataService.class);
        intent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadFanfics));
        startService(intent);
    }

    @Override
    protected void onPause()
    {
        // Only a final exit counts as having seen the list; a pause for rotation or backgrounding
        // leaves the New markers untouched.
        if (isFinishing())
        {
            SettingsManager settingsManager = (SettingsManager)AppApplication.getInstance().getSettingsManager();
            // "db_version_fanfics" must hold an Integer for this cast to work.
            settingsManager.set("db_version_shown_fanfics",
                    ((Integer)settingsManager.get("db_version_fanfics")).intValue());
            settingsManager.set("new_fanfics", false);
        }

        super.onPause();
    }

    @Override
    public void onEvent(Event event)
    {
        switch (event.getTaskType())
        {
            case ReadFanfics:
            case DownloadFanfics:
            {
                // Only these two task types are cast to BookInfoEvent; all other events pass
                // straight to the base class.
                setBookList(((BookInfoEvent)event).getBookInfos());
                break;
            }
        }

        // Called for every event, including the two handled above.
        super.onEvent(event);
    }

    @Override
    public BookViewFlags fillViewFlags(ListFragment fragment, @Nullable BookInfo bookInfo, BookViewFlags bookViewFlags)
    {
        BookViewFlags viewFlags = super.fillViewFlags(fragment, bookInfo, bookViewFlags);
        if (bookInfo != null)
        {
            // The version stored at the last exit is the reference point, so books count as new
            // relative to what was current then.
            int dbVersionShown = AppApplication.getInstance().getSettingsManager().get("db_version_shown_fanfics");
            if (BookUtils.isBookNew(bookInfo, dbVersionShown))
            {
                viewFlags.set(BookViewFlags.F.New);
            }
        }

        // MarkRead and ShowMenu are set on every row, including calls where bookInfo is null.
        viewFlags.set(BookViewFlags.F.MarkRead);
        viewFlags.set(BookViewFlags.F.ShowMenu);
        return viewFlags;
    }

    @Override
    @StringRes
    protected int getTitleResId()
    {
        return R.string.title_fanfics;
    }

    @Override
    @IdRes
    protected int getFragmentContainerResId()
    {
        return R.id.pager;
    }

    @Override
    protected ViewGroup inflatePopupMenu()
    {
        return (ViewGroup)getLayoutInflater().inflate(R.layout.popup_menu_fanfics, null);
    }

    @Override
    protected void setFragmentTypes()
    {
        // Same order as the tabs added in onCreate: books first, then authors.
        m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] {
                ListFragment.FragmentType.Book,
                ListFragment.FragmentType.Author
        });
    }
}
