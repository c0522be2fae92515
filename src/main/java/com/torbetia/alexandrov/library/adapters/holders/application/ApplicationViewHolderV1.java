/*
 * Tile that fits the cover to the logo view's actual size, clips it to the shape of the tile's
 * background drawable, blurs it for installed apps, and shows an installed badge. setLogo cancels
 * any load still tracked in m_target, shows the background drawable as a placeholder, and then
 * loads at once if the view is already measured or waits for its first layout. loadLogo builds a
 * Target that masks the bitmap and clears m_target when done. The press effect swaps between two
 * colour resources.
 */
package com.torbetia.alexandrov.library.adapters.holders.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ApplicationViewHolderV1 extends ApplicationViewHolder
{
  protected ImageView ivInstalled;

  /**
   * Holds the Target of the load in progress. Picasso keeps targets only weakly, so this field
   * keeps the load alive and also lets the next setLogo cancel it.
   */
  private Target m_target;

  public ApplicationViewHolderV1(View v, Typeface typeface_title)
  {
    super(v, typeface_title);

    ivInstalled =    v.findViewById(R.id.iv_installed);
  }

  @Override
  protected void setLogo(final Context context)
  {
    // A load still running for the app this tile showed before is dropped.
    if (m_target != null)
      Picasso.with(context).cancelRequest(m_target);
    // The placeholder is reset first so a reused tile never shows the previous app's cover while
    // the new one loads.
    ivLogo.setImageResource(R.drawable.item_v1_image_background);

    // Both sizes are 0 until the view has been laid out once, which is the case on a freshly
    // inflated tile.
    int w = ivLogo.getMeasuredWidth();
    int h = ivLogo.getMeasuredHeight();

    if (w > 0 && h > 0)
    {
      loadLogo(context, w, h);
    }
    else
    {
      // Defers loading until layout gives the view real bounds.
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
          // The listener removes itself so the load runs only once per setLogo call, not on every
          // later relayout.
          v.removeOnLayoutChangeListener(this);

          // The size comes from the new bounds. For example, left 0 and right 300 give a width of
          // 300.
          loadLogo(context, right - left, bottom - top);
        }
      });
    }
  }

  @Override
  protected void setFlags()
  {
    // INVISIBLE keeps the badge's space in the layout, so the title does not shift between tiles.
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

  @Override
  protected void push(final Context context)
  {
    vItem.setBackgroundColor(context.getResources().getColor(R.color.itemBackPushedV1));

    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
        @Override
        public void run()
        {
          vItem.setBackgroundColor(context.getResources().getColor(R.color.itemBackV1));
        }
    }, LibraryDefines.TIME_PUSH_DISPLAY_MS);
  }

  private void loadLogo(final Context context, int w, int h)
  {
    m_target = new Target()
    {
      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable)
      {
      }

      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
      {
        Bitmap bm_cover;

        try
        {
          // An empty bitmap with the cover's size and pixel format receives the masked result.
          bm_cover = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

          Canvas canvas = new Canvas(bm_cover);
          Paint paint = new Paint();

          // The overlay drawable is stretched over the whole canvas and serves as the mask shape.
          Drawable d_overlay = context.getResources().getDrawable(R.drawable.item_v1_image_background);
          d_overlay.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          d_overlay.draw(canvas);

          // With SRC_IN, cover pixels are kept only where the overlay is already drawn, so the
          // cover takes the overlay's outline.
          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
          canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        catch (OutOfMemoryError e)
        {
          // If memory runs out, the unmasked cover is shown instead of nothing.
          bm_cover = bitmap;
        }

        ivLogo.setImageBitmap(bm_cover);
        // Cleared after success so the next setLogo does not try to cancel a finished load. On
        // failure the field stays set and the placeholder remains.
        m_target = null;
      }

      @Override
      public void onBitmapFailed(Drawable errorDrawable)
      {
      }
    };

    try
    {
      // Installed apps get a blurred cover at GraphicsManager.BLUR_RADIUS. Both branches resize to
      // the measured w by h and center-crop.
      if (m_app.isInstalled())
      {
        Picasso.with(context)
          .load(m_app.cover)
          .transform(new BlurTransformation(context, GraphicsManager.BLUR_RADIUS))
          .resize(w, h)
          .centerCrop()
          .into(m_target);
      }
      else
      {
        Picasso.with(context)
          .load(m_app.cover)
          .resize(w, h)
          .centerCrop()
          .into(m_target);
      }
    }
    catch (IllegalArgumentException e)
    {
      // A rejected request leaves the placeholder image in place.
      e.printStackTrace();
    }
  }
}
