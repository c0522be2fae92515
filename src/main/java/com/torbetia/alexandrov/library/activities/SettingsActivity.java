/*
 * Settings screen with four actions. The storage checkbox moves the files of every downloaded
 * book, the delete button removes every downloaded book after a confirmation, and the other two
 * open PromotionActivity or the contact link. The two bulk actions share one path: they gather the
 * downloaded books, store the count in m_progressMax, and start an async task. The task then
 * reports begin, per-book and end events to this activity's listener methods, which drive a
 * horizontal progress dialog.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDeleteTask;
import com.torbetia.alexandrov.library.tasks.BooksFilesMoveTask;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.widget.control.ButtonControl;
import com.torbetia.alexandrov.library.widget.control.CheckControl;
import com.torbetia.alexandrov.library.widget.control.SingleControl;

public class SettingsActivity extends SidePanelTitlebarWallpaperActivity
                              implements BooksFilesMoveTask.IBooksFilesMoveListener,
                                         BooksDeleteTask.IBooksDeleteListener
{
    /**
     * The item count of the current bulk task. It is set before the task starts because the begin
     * callbacks read it as the progress bar's maximum.
     */
    private int m_progressMax;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_settings);
        setTitlebarTitle(R.string.title_settings);
        CheckControl fcUseExternalMemory = findViewById(R.id.fc_use_external_memory);
        fcUseExternalMemory.setListener(new SingleControl.ISingleControlListener()
        {
            @Override
            public void onControlClick(SingleControl control)
            {
                // The checkbox's new state chooses the direction: checked moves files to external
                // storage, unchecked to internal.
                moveAllBooksFiles(((CheckControl)control).isSet());
            }
        });
        ButtonControl bcPromoTransfer = findViewById(R.id.bc_promo_transfer);
        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        // The promoted flag is read only here, so the transfer button and its companion view
        // R.id.v_promo_transfer stay hidden until the activity is recreated.
        if (!settingsManager.<Boolean>get("promoted", false))
        {
            bcPromoTransfer.setVisibility(View.GONE);
            View view = findViewById(R.id.v_promo_transfer);
            view.setVisibility(View.GONE);
        }
        else
        {
            bcPromoTransfer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(SettingsActivity.this, PromotionActivity.class);
                    startActivity(intent);
                }
            });
        }
        ButtonControl bcContact = findViewById(R.id.bc_contact);
        bcContact.setListener(new SingleControl.ISingleControlListener()
        {
            @Override
            public void onControlClick(SingleControl control)
            {
                ContactUtils.contact(SettingsActivity.this, getString(R.string.uri_contact));
            }
        });
        ButtonControl bcDeleteAllBooks = findViewById(R.id.bc_delete_all_books);
        bcDeleteAllBooks.setListener(new SingleControl.ISingleControlListener()
        {
            @Override
            public void onControlClick(SingleControl control)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage(R.string.delete_all_books_confirm);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteAllBooks();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public void onBooksFilesMoveBegin(boolean useExternal)
    {
        String title;
        if (useExternal)
            title = getResources().getString(R.string.move_books_files_to_external_title);
        else
            title = getResources().getString(R.string.move_books_files_to_internal_title);
        // Progress is counted in books. For example, 7 downloaded books give a bar from 0 to 7.
        ProgressDialog loadingDialog = createProgress(title, false, false);
        loadingDialog.setMax(m_progressMax);
        loadingDialog.setProgress(0);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.show();
    }

    @Override
    public void onBookFilesMoved(int count, BookInfo bookInfo)
    {
        // count is passed straight to the dialog as the number of books done so far.
        progress(count);
    }

    @Override
    public void onBooksFilesMoveEnd(String errorMessage)
    {
        destroyProgress();
        // The error toast appears only when the message is non-empty; null or "" means success and
        // shows nothing.
        if (errorMessage != null && !errorMessage.isEmpty())
            Toast.makeText(this, getString(R.string.move_books_files_error) + errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBooksDeleteBegin()
    {
        String title = getResources().getString(R.string.delete_books_title);
        ProgressDialog loadingDialog = createProgress(title, true, false);
        loadingDialog.setMax(m_progressMax);
        loadingDialog.setProgress(0);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.show();
    }

    @Override
    public void onBookDeleted(int count, BookInfo bookInfo)
    {
        progress(count);
    }

    @Override
    public void onBooksDeleteEnd(String errorMessage)
    {
        destroyProgress();
        if (errorMessage != null && !errorMessage.isEmpty())
            Toast.makeText(this, getString(R.string.delete_books_error) + errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBooksDeleteCancel(int deletedCount, String errorMessage)
    {
        destroyProgress();
        // Without an error message, the toast reports how many books were deleted before the
        // cancel, formatted into delete_books_progress.
        String text = errorMessage == null ? getString(R.string.delete_books_progress, deletedCount) : errorMessage;
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Only books that BookUtils reports as downloaded are moved. If there are none, no task starts
     * and no dialog appears, even though the checkbox has already toggled.
     */
    private void moveAllBooksFiles(boolean useExternal)
    {
        BookInfoDbHelper dbHelper = new BookInfoDbHelper();
        BookInfoArray books = dbHelper.getAll();
        BookInfoArray booksToMove = new BookInfoArray();
        for (BookInfo bookInfo : books)
        {
            if (BookUtils.isBookDownloaded(bookInfo))
                booksToMove.add(bookInfo);
        }
        m_progressMax = booksToMove.size();
        if (m_progressMax > 0)
        {
            BooksFilesMoveTask task = new BooksFilesMoveTask(useExternal, this);
            task.execute(booksToMove);
        }
    }

    /**
     * This runs only after the OK confirmation. Like the move, it takes only downloaded books and
     * does nothing when the count is zero.
     */
    private void deleteAllBooks()
    {
        BookInfoDbHelper dbHelper = new BookInfoDbHelper();
        BookInfoArray books = dbHelper.getAll();
        BookInfoArray booksToDelete = new BookInfoArray();
        for (BookInfo bookInfo : books)
        {
            if (BookUtils.isBookDownloaded(bookInfo))
                booksToDelete.add(bookInfo);
        }
        m_progressMax = booksToDelete.size();
        if (m_progressMax > 0)
        {
            BooksDeleteTask task = new BooksDeleteTask(this);
            task.execute(booksToDelete);
        }
    }
}
