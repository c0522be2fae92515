package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ImageUtils {

    /**
     * Returns a blurred copy of the bitmap; the source bitmap is recycled.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return new BlurTransformation(context, radius).transform(bitmap);
    }
}
