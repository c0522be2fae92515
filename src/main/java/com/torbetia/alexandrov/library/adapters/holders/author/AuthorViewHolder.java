/*
 * Expandable author row. The header shows the author's name as a scrolling marquee, and a tap
 * flashes a pressed colour and then toggles the nested book list. Subclass constructors create
 * m_adapter and attach it to the nested list. setContent passes the author's books to that adapter
 * and always starts collapsed. refreshBook forwards single-book updates to the adapter. Author is
 * a value type keyed only by name.
 */
package com.torbetia.alexandrov.library.adapters.holders.author;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.LibraryAdapter;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

public class AuthorViewHolder extends LibraryViewHolder
{
  /**
   * Equality, hash and ordering all use name alone, so two authors with the same name but
   * different books are equal. name must be non-null, and compareTo throws ClassCastException for
   * a non-Author argument.
   */
  public static class Author implements Comparable
  {
    public String name;
    public BookInfoArray bookInfos;

    public Author (String name, BookInfoArray bookInfos)
    {
      this.name = name;

      this.bookInfos = bookInfos;
    }

    @Override
    public boolean equals(Object o)
    {
      boolean result = false;

      if (o instanceof Author)
      {
        // For example, "Smith" with 3 books equals "Smith" with 5 books.
        result = name.equals(((Author)o).name);
      }

      return result;
    }

    @Override
    public int hashCode()
    {
      return name.hashCode();
    }

    @Override
    public int compareTo(@NonNull Object another)
    {
      return name.compareTo(((Author)another).name);
    }
  }

  private LinearLayout   llItem;
  private TextView       tvName;
  private ImageView      ivArrow;
  private LinearLayout   llBooks;

  /**
   * This field stays null until a subclass constructor assigns it, and setContent and refreshBook
   * both require it.
   */
  protected LibraryAdapter  m_adapter;

  private Author m_author;

  public AuthorViewHolder(ListFragment fragment, View v, Typeface typeface, ListFragment.IBookListListener listener)
  {
    super(v);

    llItem =     v.findViewById(R.id.ll_item);
    tvName =            v.findViewById(R.id.tv_name);
    ivArrow =          v.findViewById(R.id.iv_arrow);
    llBooks =       v.findViewById(R.id.ll_books);

    tvName.setTypeface(typeface);

    // The resting colour is read once here so the posted task can restore it after the pressed
    // flash.
    final int color_back = WidgetUtils.getBackgroundColor(llItem);

    llItem.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        llItem.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.itemBackPushedV0));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
              llItem.setBackgroundColor(color_back);
            }
        }, LibraryDefines.TIME_PUSH_DISPLAY_MS);

        // Expanded state is read from the book list's visibility, not from a separate flag.
        if (isExpanded())
        {
          collapseBookList();
        }
        else
        {
          expandBookList();
        }
      }
    });
  }

  @Override
  public void refreshBook(BookInfo book_info)
  {
    m_adapter.refreshBook(book_info);
  }

  public void setContent(Author author)
  {
    m_author = author;

    tvName.setText(m_author.name);

    // The marquee scrolls only while the view is selected, and a repeat limit of -1 makes it loop
    // forever.
    tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    tvName.setSingleLine(true);
    tvName.setMarqueeRepeatLimit(-1);
    tvName.setSelected(true);

    m_adapter.setBooks(m_author.bookInfos);

    // A reused row always starts collapsed, whatever state it was left in.
    collapseBookList();
  }

  private boolean isExpanded()
  {
    return llBooks.getVisibility() == View.VISIBLE;
  }

  private void expandBookList()
  {
    // The arrow points down when expanded and right when collapsed.
    ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp);
    llBooks.setVisibility(View.VISIBLE);
  }

  private void collapseBookList()
  {
    llBooks.setVisibility(View.GONE);
    ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
  }
}
