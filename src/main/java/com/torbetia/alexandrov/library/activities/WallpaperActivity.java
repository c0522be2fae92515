/*
 * Sets the window background to the application's wallpaper image, loaded through Picasso each
 * time a content view is set. setWallpaper takes the request from the application instance and
 * passes it through transformWallpaper, which blurs it by default. It then scales the image to the
 * screen size with a center crop and hands the bitmap to a Target, which installs it as the window
 * background.
 */
package com.torbetia.alexandrov.library.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.util.DisplayMetrics;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class WallpaperActivity extends BaseActivity
{
	@Override
	public void setContentView(@LayoutRes int layoutResID)
	{
		super.setContentView(layoutResID);

		setWallpaper();
	}

	protected void setWallpaper()
	{
		RequestCreator requestCreator = LibraryApplication.getInstance().loadWallpaper();
		requestCreator = transformWallpaper(requestCreator);
		setWallpaper(requestCreator);
	}

	protected RequestCreator transformWallpaper(RequestCreator requestCreator)
	{
		// Subclasses override this to change or skip the transformation.
		return requestCreator.transform(new BlurTransformation(this, GraphicsManager.BLUR_RADIUS));
	}

	protected void setWallpaper(RequestCreator requestCreator)
	{
		// Picasso keeps only a weak reference to a Target, so this field holds it until the bitmap
		// arrives and is cleared then. On failure the background stays unchanged.
		m_target = new Target()
		{
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
			{
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				getWindow().setBackgroundDrawable(drawable);
				m_target = null;
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {}
		};

		// The resize uses the display's pixel size, and centerCrop fills that whole area, cutting
		// off whichever side is too long.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		requestCreator
				.resize(metrics.widthPixels, metrics.heightPixels)
				.centerCrop()
				.into(m_target);
	}

	private Target m_target;
}
