package com.torbetia.alexandrov.library.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbetia.alexandrov.library.model.data.BookInfo;

/**
 * Base holder of the library lists; LibraryAdapter tracks the bound holders and hands each one a
 * changed book through refreshBook.
 */
public abstract class LibraryViewHolder extends RecyclerView.ViewHolder {

    public LibraryViewHolder(View v) {
        super(v);
    }

    public abstract void refreshBook(BookInfo bookInfo);
}
