/*
 * Shows the library in three tabs for books, cycles and authors. It starts DataService read and
 * download tasks and shows an ad right away. A download-all button is visible while the "promoted"
 * flag is unset, and then leads to PromotionActivity. Once the flag is set, the button shows only
 * while some listed book is not downloaded, and it then offers a confirm dialog that runs
 * BooksDownloadTask over those books. The task reports back through the listener callbacks, which
 * drive a progress dialog, refresh the list and show a toast. On a final exit any running task is
 * cancelled and the shown database version is recorded.
 */
package com.torbetia.alexandrov.stalk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.activities.TabBooksListActivity;
import com.torbetia.alexandrov.library.ad.LibraryAdManager;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.events.BookInfoEvent;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.stalk.AppApplication;
import com.torbetia.alexandrov.stalk.R;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.services.DataService;

public class LibraryActivity extends TabBooksListActivity implements BooksDownloadTask.IBooksDownloadListener
{
    /**
     * The download-all button; its visibility is recomputed after every list update.
     */
    private ImageView ivDownload;
    /**
     * Non-null only while a bulk download runs: it is set when the dialog is confirmed and cleared
     * in the end and cancel callbacks.
     */
    private BooksDownloadTask m_booksDownloadTask = null;
    /**
     * Recounted only while promoted; used as the progress maximum and in the confirm message.
     */
    private int m_notDownloadedBooksCount = 0;

    public LibraryActivity()
    {
        super(3, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_books)));
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_cycles)));
        m_tabLayout.addTab(m_tabLayout.newTab().setText(getString(R.string.tab_authors)));

        ivDownload = findViewById(R.id.iv_download);
        ivDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LibraryActivity.this.onDownloadClick(view);
            }
        });

        showListFragment(ListFragment.FragmentType.Book);

        Intent intent = new Intent(this, DataService.class);
        intent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.ReadBooks));
        startService(intent);

        intent = new Intent(this, DataService.class);
        intent.putExtra("data_task_data", new DataTaskData(DataTaskData.TaskType.DownloadBooks));
        startService(intent);

        LibraryAdManager adManager = LibraryAdManager.getInstance(this);
        // An ad is requested as soon as the library screen is created.
        adManager.showNow();
    }

    @Override
    protected void onPause()
    {
        if (isFinishing())
        {
            // A running bulk download is cancelled when the activity finishes for good, so it does
            // not keep working for a closed screen.
            if (m_booksDownloadTask != null)
            {
                m_booksDownloadTask.cancel(false);
            }

            SettingsManager settingsManager = (SettingsManager)AppApplication.getInstance().getSettingsManager();
            settingsManager.set("db_version_shown_books",
                    ((Integer)settingsManager.get("db_version_books")).intValue());
            settingsManager.set("new_books", false);
        }

        super.onPause();
    }

    @Override
    protected void onProgressCancelled()
    {
        super.onProgressCancelled();
        // When the user cancels the progress dialog, the task is cancelled too.
        if (m_booksDownloadTask != null)
        {
            m_booksDownloadTask.cancel(false);
        }
    }

    @Override
    protected void setFragmentTypes()
    {
        m_pagerAdapter.setFragmentTypes(new ListFragment.FragmentType[] {
                ListFragment.FragmentType.Book,
                ListFragment.FragmentType.Cycle,
                ListFragment.FragmentType.Author
        });
    }

    @Override
    public void onEvent(Event event)
    {
        switch (event.getTaskType())
        {
            case ReadBooks:
            case DownloadBooks:
            {
                // Goes through updateBookList instead of setBookList so the download button is
                // recounted for the new list.
                updateBookList(((BookInfoEvent)event).getBookInfos());
                break;
            }
        }

        super.onEvent(event);
    }

    @Override
    public void onBooksDownloadBegin()
    {
        ProgressDialog pd = createProgress(getString(R.string.download_books_title), true, false);
        // The maximum is the count from the last updateDownloadButton; with 3 missing books the
        // bar runs from 0 to 3.
        pd.setMax(m_notDownloadedBooksCount);
        pd.setProgress(0);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.show();
    }

    @Override
    public void onBookDownloaded(int position, BookInfo bookInfo)
    {
        // The position reported by the task is used directly as the progress value.
        progress(position);
    }

    @Override
    public void onBooksDownloadEnd(String errorMessage)
    {
        // The task's books are read before the field is cleared, since m_booksDownloadTask is null
        // after this.
        BookInfoArray bookInfos = m_booksDownloadTask.getBookInfos();
        destroyProgress();
        m_booksDownloadTask = null;
        updateBookList(bookInfos);

        if (errorMessage != null)
        {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBooksDownloadCancel(int position, String errorMessage)
    {
        BookInfoArray bookInfos = m_booksDownloadTask.getBookInfos();
        destroyProgress();
        m_booksDownloadTask = null;
        updateBookList(bookInfos);

        // With no error text, the message is built from the position reached; a toast is always
        // shown on cancel but only on error at the end.
        if (errorMessage == null)
        {
            errorMessage = getString(R.string.download_books_progress, position);
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public BookViewFlags fillViewFlags(ListFragment fragment, @Nullable BookInfo bookInfo, BookViewFlags bookViewFlags)
    {
        BookViewFlags viewFlags = super.fillViewFlags(fragment, bookInfo, bookViewFlags);
        if (bookInfo != null)
        {
            int dbVersionShown = AppApplication.getInstance().getSettingsManager().get("db_version_shown_books");
            if (BookUtils.isBookNew(bookInfo, dbVersionShown))
            {
                viewFlags.set(BookViewFlags.F.New);
            }
        }

        viewFlags.set(BookViewFlags.F.MarkRead);
        viewFlags.set(BookViewFlags.F.ShowMenu);
        return viewFlags;
    }

    @Override
    @StringRes
    protected int getTitleResId()
    {
        return R.string.title_library;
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
        return (ViewGroup)getLayoutInflater().inflate(R.layout.popup_menu_library, null);
    }

    /**
     * Every list change goes through here so the button state stays in step with m_bookInfos.
     */
    private void updateBookList(BookInfoArray bookInfos)
    {
        setBookList(bookInfos);

        updateDownloadButton();
    }

    private void updateDownloadButton()
    {
        boolean visible = false;

        SettingsManager settingsManager = (SettingsManager)AppApplication.getInstance().getSettingsManager();
        // An unset "promoted" value counts as false, which keeps the button visible without
        // counting books.
        if (!(boolean)settingsManager.get("promoted", false))
        {
            visible = true;
        }
        else
        {
            m_notDownloadedBooksCount = 0;
            // For example, with 10 listed books of which 9 are downloaded the count is 1 and the
            // button shows; with all 10 downloaded it is 0 and the button is hidden.
            for (BookInfo bookInfo: m_bookInfos)
            {
                if (!BookUtils.isBookDownloaded(bookInfo))
                {
                    ++m_notDownloadedBooksCount;
                }
            }

            if (m_notDownloadedBooksCount > 0)
            {
                visible = true;
            }
        }

        ivDownload.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onDownloadClick(View view)
    {
        SettingsManager settingsManager = (SettingsManager)AppApplication.getInstance().getSettingsManager();
        // The same flag as in updateDownloadButton decides between the confirm dialog and the
        // promotion screen.
        if ((boolean)settingsManager.get("promoted", false))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.message_download_all, m_notDownloadedBooksCount));

            builder.setPositiveButton(R.string.button_download, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    // The list to download is rebuilt from the current m_bookInfos when the user
                    // confirms.
                    BookInfoArray bookInfos = new BookInfoArray();
                    for (BookInfo bookInfo : m_bookInfos)
                    {
                        if (!BookUtils.isBookDownloaded(bookInfo))
                        {
                            bookInfos.add(bookInfo);
                        }
                    }

                    // This activity is the listener, so progress and results come back to the
                    // callbacks above.
                    m_booksDownloadTask = new BooksDownloadTask(LibraryActivity.this);
                    m_booksDownloadTask.execute(bookInfos);
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            // Cancelling with back or an outside tap only closes the dialog; no download starts.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);

            builder.show();
        }
        else
        {
            // While the flag is unset, the button opens the promotion screen instead.
            Intent intent = new Intent(this, PromotionActivity.class);
            startActivity(intent);
        }
    }
}
