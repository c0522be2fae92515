/*
 * Shows a book's popup menu, where the handled item toggles the book's read mark, saves the
 * BookInfo and notifies an optional listener.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.model.data.BookInfo;

public class PopupMenuUtils {

	public static void showMenuBook(final Context context, View anchor, final BookInfo bookInfo,
			final IPopupMenuListener listener) {
		PopupMenu popupMenu = new PopupMenu(context, anchor);
		popupMenu.inflate(R.menu.popup_book);
		MenuItem markReadItem = popupMenu.getMenu().findItem(R.id.mark_read);
		// The title names the action the item will take, based on the read state when the menu
		// opens.
		markReadItem.setTitle(bookInfo.isRead() ?
				R.string.menu_remove_from_read :
				R.string.menu_add_to_read);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = false;
				// Returns true only for mark_read and leaves other items unhandled here.
				if (item.getItemId() == R.id.mark_read) {
					if (bookInfo.isRead())
						bookInfo.clearRead();
					else
						bookInfo.setRead();
					// The toggled state is saved before the listener runs, so the listener sees
					// the stored value.
					BookInfoDbHelper bookInfoDBHelper = new BookInfoDbHelper();
					bookInfoDBHelper.set(bookInfo);
					if (listener != null)
						listener.onMenuItemSelected(R.id.mark_read);
					result = true;
				}
				return result;
			}
		});
		popupMenu.show();
	}

	public interface IPopupMenuListener {
		void onMenuItemSelected(int menuItemId);
	}
}
