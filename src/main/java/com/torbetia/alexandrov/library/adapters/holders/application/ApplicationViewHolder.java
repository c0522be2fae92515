/*
 * Binds one Application to a tile view and reports taps on it. The constructor finds the tile's
 * child views and applies the title typeface if one is given. It wires a click handler on the item
 * container that first runs the subclass press effect and then passes the bound app to the
 * listener. setContent stores the app, then calls the subclass hooks setLogo and setFlags, and
 * sets the title last. Subclasses supply logo loading, badge visibility and press feedback.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.data.Application;

public abstract class ApplicationViewHolder
{
  public interface IApplicationListener
  {
    void onApplicationSelected(Application app);
  }

  protected View           vItem;
  protected ImageView      ivLogo;
  protected ImageView      ivNew;
  protected TextView       tvTitle;
  protected Application    m_app = null;
  protected IApplicationListener m_listener = null;

  public ApplicationViewHolder(View v, Typeface typeface_title)
  {
    vItem =                   v.findViewById(R.id.ll_item);
    ivLogo =       v.findViewById(R.id.iv_logo);
    ivNew =        v.findViewById(R.id.iv_new);
    tvTitle =       v.findViewById(R.id.tv_title);

    if (tvTitle != null && typeface_title != null)
    {
      tvTitle.setTypeface(typeface_title);
    }

    // The layout must contain ll_item, because this call runs unguarded on the found view.
    vItem.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        push(v.getContext());

        if (m_listener != null)
        {
          // The listener receives whatever app was last bound, or null if the tile is clicked
          // before any setContent call.
          m_listener.onApplicationSelected(m_app);
        }
      }
    });
  }

  public void setApplicationListener(IApplicationListener listener)
  {
    m_listener = listener;
  }

  public Application getApplication()
  {
    return m_app;
  }

  public void setContent(Context context, Application  app)
  {
    // The app is stored before the hooks run because every subclass hook reads m_app; setContent
    // therefore expects a non-null app.
    m_app = app;

    setLogo(context);
    setFlags();

    if (tvTitle != null)
    {
      tvTitle.setText(m_app.name);
    }
  }

  protected abstract void setLogo(Context context);
  protected abstract void setFlags();
  protected abstract void push(Context context);
}
