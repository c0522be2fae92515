/*
 * Shows one book's title, description, author and cover, and offers download, read or delete
 * depending on whether the book is already stored. The book passed in the start intent is reloaded
 * through BookInfoDbHelper, so the screen shows the stored record rather than the caller's copy.
 * Every action that can change the book puts the current m_bookInfo into the shared m_bundleResult
 * and sets it as the activity result, so the caller gets the latest state when this screen closes.
 * refreshButtons must run again whenever the download state may have changed.
 */
package com.torbetia.alexandrov.library.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.BooksDownloadTask;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.PopupMenuUtils;

public class BookPreviewActivity extends TitlebarWallpaperActivity implements BooksDownloadTask.IBooksDownloadListener {

	/**
	 * Used when starting the reader and matched again in onActivityResult to reload the book after
	 * reading.
	 */
	public final static int REQUEST_CODE = 1;
	
	/**
	 * One key serves both the incoming extra and the book returned in the result bundle.
	 */
	protected static final String INTENT_PARAM_BOOK_INFO = "book_info";
	
	private BookInfo m_bookInfo;
	
	/**
	 * A single bundle is reused for every result, so a result set later still carries any key
	 * added earlier, such as SEARCH_TEXT.
	 */
	private Bundle m_bundleResult = new Bundle();
	
	/**
	 * Kept as fields because refreshButtons toggles them again after a download finishes, not only
	 * in onCreate.
	 */
	private Button btnDownload;
	private Button btnRead;
	private Button btnDelete;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle bundle = getIntent().getExtras();
		
		// getExtras is dereferenced without a check, so the activity must be started with the
		// extras that getStartIntent adds.
		BookInfo bookInfo = bundle.getParcelable(INTENT_PARAM_BOOK_INFO);
		BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
		// Swaps the passed book for the database version; every view below and every later action
		// reads m_bookInfo.
		m_bookInfo = bookInfoDbHelper.get(bookInfo);
		
		setContentView(R.layout.activity_book_preview);
		
		setTitlebarTitle(R.string.title_preview_book);
		
		// head
		Typeface typefaceFormField = StyleManager.getInstance(this).
				getTypeface(StyleManager.FONT_ID_FORM_FIELD);

		TextView tvTitle = findViewById(R.id.tv_title);
		tvTitle.setTypeface(typefaceFormField);
		tvTitle.setText(m_bookInfo.title);
		
		// description
		Typeface typefaceDescription = StyleManager.getInstance(this).
				getTypeface(StyleManager.FONT_ID_PREVIEW_DESCRIPTION);

		TextView tvDescription = findViewById(R.id.tv_description);
		tvDescription.setTypeface(typefaceDescription);
		tvDescription.setText(m_bookInfo.description);
		
		// author
		Typeface typefaceAuthor = StyleManager.getInstance(this).
				getTypeface(StyleManager.FONT_ID_PREVIEW_AUTHOR);

		TextView tvAuthor = findViewById(R.id.tv_author);
		tvAuthor.setTypeface(typefaceAuthor);
		tvAuthor.setText(String.format(getResources().getString(R.string.format_author_label), m_bookInfo.authors));
		
		// cover
		ImageView ivCover = findViewById(R.id.iv_cover);
		BookUtils.loadBookCover(this, m_bookInfo, ivCover, false, false, null);
		
		// author
		LinearLayout llAuthor = findViewById(R.id.ll_author);
		// Tapping the author row returns RESULT_OK with the authors string under SEARCH_TEXT and
		// then closes the screen.
		llAuthor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_bundleResult.putString("SEARCH_TEXT", m_bookInfo.authors);
				
				Intent intent = new Intent();
				intent.putExtras(m_bundleResult);
				setResult(RESULT_OK, intent);
				
				onBackPressed();		
			}
		});
		
		// buttons
		btnDownload = findViewById(R.id.btn_download);
		btnRead = findViewById(R.id.btn_read);
		btnDelete = findViewById(R.id.btn_delete);
		
		btnDownload.setTypeface(typefaceFormField);
		btnRead.setTypeface(typefaceFormField);
		btnDelete.setTypeface(typefaceFormField);
		
		// Sets the first button visibility from the stored download state before the screen is
		// shown.
		refreshButtons();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case REQUEST_CODE:
			BookInfoDbHelper bookInfoDbHelper = new BookInfoDbHelper();
			// Reading stamps the book's opened time in the database, so the record is reloaded
			// before it is placed in the result.
			m_bookInfo = bookInfoDbHelper.get(m_bookInfo);
			
			m_bundleResult.putParcelable(INTENT_PARAM_BOOK_INFO, m_bookInfo);
			
			Intent intent = new Intent();
			intent.putExtras(m_bundleResult);
			// The updated book comes back with RESULT_CANCELED, the same code used after download,
			// delete and popup actions; only the author tap uses RESULT_OK.
			setResult(RESULT_CANCELED, intent);
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_book_preview, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		View v = findViewById(R.id.menu_book);
		
		boolean ret = true;
		if(item.getItemId() == R.id.menu_book) {
			// The popup is anchored to the action item's view; its listener only republishes the
			// current m_bookInfo and does not reload it.
			PopupMenuUtils.showMenuBook(this, v, m_bookInfo, new PopupMenuUtils.IPopupMenuListener() {
				@Override
				public void onMenuItemSelected(int menuId) {
					m_bundleResult.putParcelable(INTENT_PARAM_BOOK_INFO, m_bookInfo);
					
					Intent intent = new Intent();
					intent.putExtras(m_bundleResult);
					setResult(RESULT_CANCELED, intent);
				}
			});
			
		} else {
			ret = super.onOptionsItemSelected(item);			
		}
		
		return ret;
	}
	
	@Override
	protected void setWallpaper() {
		// The wallpaper reuses the book cover and is skipped when the layout has no iv_wallpaper
		// view.
		ImageView ivWallpaper = findViewById(R.id.iv_wallpaper);
		if(ivWallpaper != null) {
			BookUtils.loadBookCover(this, m_bookInfo, ivWallpaper, false, true, null);			
		}
	}
	
	@Override
	public void onBooksDownloadBegin() {
		// A spinner is shown for the whole download task and removed by destroyProgress in
		// onBooksDownloadEnd.
		ProgressDialog dlg = this.createProgress(getResources().getString(R.string.download_book_title), false, false);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.show();
	}
	
	@Override
	public void onBookDownloaded(int bookNumber, BookInfo bookInfo) {
	}
	
	@Override
	public void onBooksDownloadEnd(String errMessage) {
		// Hides the spinner and publishes the book, then refreshButtons re-checks storage so the
		// buttons show read and delete if the file now exists; a non-null errMessage is shown as a
		// long toast.
		destroyProgress();
		
		m_bundleResult.putParcelable(INTENT_PARAM_BOOK_INFO, m_bookInfo);
		
		Intent intent = new Intent();
		intent.putExtras(m_bundleResult);
		setResult(RESULT_CANCELED, intent);

		refreshButtons();
		
		if(errMessage != null) {
			Toast.makeText(this, errMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBooksDownloadCancel(int bookNumber, String errMessage) {
	}
	
	/**
	 * The single book is wrapped in a BookInfoArray because the task takes an array; this activity
	 * is the listener that gets the begin and end callbacks.
	 */
	public void onClickDownload(View v) {
		BookInfoArray bookInfoArray = new BookInfoArray();
		bookInfoArray.add(m_bookInfo);
		
		BooksDownloadTask task = new BooksDownloadTask(this);
		task.execute(bookInfoArray);
	}
	
	public void onClickRead(View v) {
		// Started for a result so onActivityResult runs when the reader closes.
		Intent intent = BookReadActivity.getStartIntent(this, m_bookInfo);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	public void onClickDelete(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_book_confirm);
		// The book is deleted only after confirmation; the positive branch deletes it, publishes
		// it in the result and closes the screen, while cancel only dismisses the dialog.
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				BookUtils.deleteBook(m_bookInfo);
				
				m_bundleResult.putParcelable(INTENT_PARAM_BOOK_INFO, m_bookInfo);
				
				Intent intent = new Intent();
				intent.putExtras(m_bundleResult);
				setResult(RESULT_CANCELED, intent);
				
				onBackPressed();
			}
		});
		
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
				
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	public void onClickRightholder(View v) {
		// The rightholder address comes from resources and opens in an external viewer, in a new
		// task.
		Uri uri = Uri.parse(getString(R.string.rightholder_url));		
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	private void refreshButtons() {
		// A stored book shows read and delete and hides download; otherwise only download shows,
		// enabled by connectivity checked at refresh time and not tracked afterwards.
		if(BookUtils.isBookDownloaded(m_bookInfo)) {
			btnDownload.setVisibility(View.GONE);
			btnRead.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			
		} else {
			btnRead.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnDownload.setVisibility(View.VISIBLE);
			
			boolean isNetworkConnected = NetworkManager.getInstance().isNetworkConnected(this);
			btnDownload.setEnabled(isNetworkConnected);
		}
	}
	
	/**
	 * Builds the intent onCreate expects, with the book as a parcelable under
	 * INTENT_PARAM_BOOK_INFO.
	 */
	public static Intent getStartIntent(Context context, BookInfo bookInfo) {
		final Bundle bundle = new Bundle();
		
		bundle.putParcelable(INTENT_PARAM_BOOK_INFO, bookInfo);
		
		Intent intent = new Intent(context, BookPreviewActivity.class);
		intent.putExtras(bundle);	
		
		return intent;
	}
}
