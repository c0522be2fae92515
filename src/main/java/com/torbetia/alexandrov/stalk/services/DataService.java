/*
 * Specializes the library's data service for this app: the file-DB download is switched on, and
 * Firebase database download is switched off for every content type. Each task factory returns
 * this package's task subclass. getFileDb is the shared reader those tasks call: it takes the file
 * name stored under the file_db setting, resolves it through FileManager and maps its JSON onto
 * FileDb with the shared Gson instance. FileDbDownloadTask stores that setting after a download,
 * so until then getFileDb returns null.
 */
package com.torbetia.alexandrov.stalk.services;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.tasks.data.DataTask;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.tasks.data.DbObjectArrayDownloadTask;
import com.torbetia.alexandrov.library.utils.SingletonGson;
import com.torbetia.alexandrov.stalk.AppApplication;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.model.data.FileDb;
import com.torbetia.alexandrov.stalk.tasks.db.AdArrayDownloadTask;
import com.torbetia.alexandrov.stalk.tasks.db.ApplicationArrayDownloadTask;
import com.torbetia.alexandrov.stalk.tasks.db.BookInfoArrayDownloadTask;
import com.torbetia.alexandrov.stalk.tasks.db.FileDbDownloadTask;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * DataService for downloading data from Firebase and files from cloud storage
 *
 */
public class DataService extends com.torbetia.alexandrov.library.services.DataService
{
    //=============================================================================================
    // Override
    //=============================================================================================
    @Override
    protected boolean isDownloadFileDbAllowed()
    {
        return true;
    }

    @Override
    public boolean isDownloadFirebaseDbAllowed(DbObjectArrayDownloadTask.ContentType contentType)
    {
        // The switch has only a default branch, so every content type, including any added later,
        // yields false until a case is added for it.
        switch(contentType)
        {
            default:
                return false;
        }
    }

    @Override
    protected DataTask createFileDbDownloadTask(DataTaskData data)
    {
        // Each factory passes this service and the caller's task data straight through to the task
        // constructor.
        return new FileDbDownloadTask(this, data);
    }

    @Override
    protected DataTask createApplicationsDownloadTask(DataTaskData data)
    {
        return new ApplicationArrayDownloadTask(this, data);
    }

    @Override
    protected DataTask createAdsDownloadTask(DataTaskData data)
    {
        return new AdArrayDownloadTask(this, data);
    }

    @Override
    protected DataTask createBookInfosDownloadTask(DataTaskData data, boolean fanfics)
    {
        // The fanfics flag picks whether the task handles fanfics or books.
        return new BookInfoArrayDownloadTask(this, data, fanfics);
    }

    //=============================================================================================
    // Methods
    //=============================================================================================
    public static FileDb getFileDb()
    {
        // Stays null when no name is stored, the file is gone, or opening it fails.
        FileDb result = null;

        // Try to read last file
        SettingsManager settingsManager = (SettingsManager)AppApplication.getInstance().getSettingsManager();
        String fileDbName = settingsManager.get("file_db");
        if (fileDbName != null)
        {
            // Get file path
            File fileDb = FileManager.getInstance().getFile(fileDbName);
            // A stored name whose file no longer exists gives null instead of an exception.
            if (fileDb != null && fileDb.exists())
            {
                // Read database from file
                JsonParser parser = new JsonParser();
                Reader reader = null;
                try
                {
                    reader = new FileReader(fileDb);
                    // Parsing goes through a JsonElement tree first; Gson then maps that tree onto
                    // FileDb.
                    JsonElement element = parser.parse(reader);
                    result = SingletonGson.getInstance().fromJson(element, FileDb.class);
                }
                catch(IOException e)
                {
                    // After a failed open the trace is printed and null is returned.
                    e.printStackTrace();
                }
                finally
                {
                    // The reader is closed after parsing, and after a parse error too.
                    if (reader != null)
                        try { reader.close(); } catch (IOException ignored) {}
                }
            }
        }

        return result;
    }
}
