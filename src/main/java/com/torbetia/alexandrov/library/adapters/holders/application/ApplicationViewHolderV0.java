/*
 * Plain tile: loads the cover center-cropped to 200x200 pixels, hides the "new" badge once the app
 * is viewed or installed, and briefly darkens the background when pressed.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.squareup.picasso.Picasso;

public class ApplicationViewHolderV0 extends ApplicationViewHolder
{
  public ApplicationViewHolderV0(View v, Typeface typeface_title)
  {
    super(v, typeface_title);
  }

  @Override
  protected void setLogo(Context context)
  {
    // Apps without a cover show no image, and no load for a previous app lands here.
    if (m_app.cover != null)
    {
      try
      {
        // Picasso ties the request to ivLogo, so binding a new app replaces any load still pending
        // for this view.
        Picasso.with(context)
          .load(m_app.cover)
          .resize(200, 200)
          .centerCrop()
          .into(ivLogo);
      }
      catch (IllegalArgumentException e)
      {
        // When Picasso rejects the input, the stack trace is printed and the tile keeps the image
        // it already had.
        e.printStackTrace();
      }
    }
    else
    {
      Picasso.with(context).cancelRequest(ivLogo);
      ivLogo.setImageDrawable(null);
    }
  }

  @Override
  protected void setFlags()
  {
    if (m_app.isViewed() || m_app.isInstalled())
    {
      // GONE removes the badge from layout entirely, unlike the INVISIBLE used by the other tile
      // variants.
      ivNew.setVisibility(View.GONE);
    }
    else
    {
      ivNew.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void push(Context context)
  {
    // The pressed shade is applied at once, and the posted task below restores a fixed colour
    // after TIME_PUSH_DISPLAY_MS rather than the view's earlier background.
    vItem.setBackgroundColor(Color.parseColor("#80303030"));

    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
        @Override
        public void run()
        {
            vItem.setBackgroundColor(Color.parseColor("#a6303030"));
        }
    }, LibraryDefines.TIME_PUSH_DISPLAY_MS);
  }
}
