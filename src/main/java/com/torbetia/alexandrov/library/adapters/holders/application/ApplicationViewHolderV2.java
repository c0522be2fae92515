/*
 * Tile with a fixed row height passed to the constructor. It loads the cover straight into the
 * logo view at its measured size, blurs it for installed apps, and shows an installed badge.
 * Unlike V1 it applies no title typeface, shows no placeholder, uses no mask, and gives no press
 * feedback.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ApplicationViewHolderV2 extends ApplicationViewHolder
{
  protected ImageView ivInstalled;

  private Target m_target;

  public ApplicationViewHolderV2(View v, int height)
  {
    // Passing a null typeface makes the base constructor skip setTypeface.
    super(v, null);

    ivInstalled =    v.findViewById(R.id.iv_installed);

    // The view must already have layout params, such as when it is inflated against a parent, or
    // this call returns null.
    ViewGroup.LayoutParams lp = v.getLayoutParams();
    lp.height = height;
  }

  @Override
  protected void setLogo(final Context context)
  {
    // A zero size means the view has not been laid out yet, so loading waits for the layout
    // listener below.
    int w = ivLogo.getMeasuredWidth();
    int h = ivLogo.getMeasuredHeight();

    if (w > 0 && h > 0)
    {
      loadLogo(context, w, h);
    }
    else
    {
      ivLogo.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
      {
        @Override
        public void onLayoutChange(View v,
                                   int left,
                                   int top,
                                   int right,
                                   int bottom,
                                   int oldLeft,
                                   int oldTop,
                                   int oldRight,
                                   int oldBottom)
        {
          // One-shot: the listener is removed before loading so later relayouts do not reload the
          // cover.
          v.removeOnLayoutChangeListener(this);

          loadLogo(context, right - left, bottom - top);
        }
      });
    }
  }

  @Override
  protected void setFlags()
  {
    ivNew.setVisibility((m_app.isViewed() || m_app.isInstalled())? View.INVISIBLE : View.VISIBLE);

    if (m_app.isInstalled())
    {
      ivInstalled.setVisibility(View.VISIBLE);
    }
    else
    {
      ivInstalled.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Left empty, so a tap only reaches the application listener.
   */
  @Override
  protected void push(Context context)
  {

  }

  private void loadLogo(final Context context, int w, int h)
  {
    try
    {
      if (m_app.isInstalled())
      {
        // Loading into the ImageView lets Picasso replace any earlier request for the same view
        // when a tile is rebound.
        Picasso.with(context)
          .load(m_app.cover)
          .transform(new BlurTransformation(context, GraphicsManager.BLUR_RADIUS))
          .resize(w, h)
          .centerCrop()
          .into(ivLogo);
      }
      else
      {
        Picasso.with(context)
          .load(m_app.cover)
          .resize(w, h)
          .centerCrop()
          .into(ivLogo);
      }
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
  }
}
