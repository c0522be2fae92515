/*
 * Fetches, removes and displays cached ad cover images. downloadAd saves a cover under a random
 * name in internal storage and records that name in ad.fileCover. deleteAd removes the ad's
 * database record and then that file, and loadAdCover builds a Picasso request from the stored
 * file.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.db.AdDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.data.Ad;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.UUID;

public class AdUtils {

	public static boolean downloadAd(@NonNull Ad ad) {
		if (ad.fileCover == null) {
			FileManager fileManager = FileManager.getInstance();
			// A random UUID name keeps each download from writing over another ad's cover.
			String fileCover = UUID.randomUUID().toString() + ".png";
			String error = fileManager.downloadFile(ad.urlCover, fileCover, null, FileManager.Location.Internal);
			if (error == null) {
				ad.fileCover = fileCover;
			} else {
				// On failure the target file is deleted and fileCover stays null, so the next call
				// tries the download again.
				try {
					fileManager.deleteFile(fileCover);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ad.fileCover != null;
	}

	public static void deleteAd(Ad ad) {
		AdDbHelper adDBHelper = new AdDbHelper();
		adDBHelper.delete(ad);
		try {
			if (ad.fileCover != null) {
				FileManager.getInstance().deleteFile(ad.fileCover, FileManager.Location.Internal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RequestCreator loadAdCover(Context context, Ad ad) {
		File f = FileManager.getInstance().getFile(ad.fileCover, FileManager.Location.Internal);
		return Picasso.with(context).load(f);
	}
}
