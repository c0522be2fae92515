/*
 * Keeps the wallpaper file named in settings in step with the URL passed to execute. A new image
 * is downloaded only when that URL is non-empty and differs from the stored one. On success the
 * settings get the new URL and file name, and the old file is deleted. On failure the partial file
 * is removed and the settings stay as they were. The listener always receives the file name to
 * use, which is null if none was ever stored.
 */
package com.torbetia.alexandrov.library.tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.FileManager;

import java.util.UUID;

public class WallpaperDownloadTask extends AsyncTask<String, Void, String> {

    // Fields
    private IWallpaperDownloadListener m_listener;

    // Constructor
    public WallpaperDownloadTask(@NonNull IWallpaperDownloadListener listener) {
        m_listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Result
        String fileNameResult = null;
        // Get setting manager
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        // Current wallpaper
        String currentFileName = settings.get("wallpaper_file");
        // The current file is kept when nothing new is needed or when the download fails.
        fileNameResult = currentFileName;
        // Check if new wallpaper needs to be downloaded
        String newWallpaperUrl = params[0];
        if (newWallpaperUrl != null && !newWallpaperUrl.isEmpty()) {
            String currentUrl = settings.get("wallpaper_url");
            // For example, a stored URL equal to the new one skips the download and returns the
            // current file name unchanged.
            if (currentUrl == null || !currentUrl.equals(newWallpaperUrl)) {
                // Download and save new wallpaper
                String newFileName = UUID.randomUUID().toString() + ".jpg";
                FileManager fileManager = FileManager.getInstance();
                // Passing a null listener gives this download no cancel hook; a null return means
                // success.
                String downloadResult = fileManager.downloadFile(newWallpaperUrl, newFileName, null);
                if (downloadResult == null) {
                    // Save & update
                    settings.set("wallpaper_url", newWallpaperUrl);
                    settings.set("wallpaper_file", newFileName);
                    fileNameResult = newFileName;
                    // Delete current file if non empty
                    if (currentFileName != null) {
                        fileManager.deleteFile(currentFileName);
                    }
                } else {
                    // Delete download file
                    fileManager.deleteFile(newFileName);
                }
            }
        }
        return fileNameResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Called without a null check, relying on the @NonNull constructor argument.
        m_listener.onWallpaperReady(result);
    }

    // Listener
    public interface IWallpaperDownloadListener {
        void onWallpaperReady(String filename);
    }

}
