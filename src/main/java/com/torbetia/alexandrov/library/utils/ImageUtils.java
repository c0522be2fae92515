package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ImageUtils {

    /**
     * Returns a blurred copy of the bitmap; the bitmap given stays as it is, since the caller does
     * not own it (the transformation recycles its source, so it gets a copy).
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return new BlurTransformation(context, radius).transform(bitmap.copy(bitmap.getConfig(), false));
    }
}
