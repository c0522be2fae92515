/*
 * Supplies the ad list from the locally stored file DB: loadFromFile reads it through
 * DataService.getFileDb and turns each FirebaseAd value into an Ad with the inherited createAd.
 * The check for whether a download is needed is handed to DataService.isAdsDownloadNecessary.
 */
package com.torbetia.alexandrov.stalk.tasks.db;

import com.torbetia.alexandrov.library.model.data.Ad;
import com.torbetia.alexandrov.library.model.data.FirebaseAd;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.model.data.FileDb;
import com.torbetia.alexandrov.stalk.services.DataService;

import java.util.ArrayList;
import java.util.Map;

/**
 * Task for loading array of ads from file DB
 *
 */
public class AdArrayDownloadTask extends com.torbetia.alexandrov.library.tasks.data.AdArrayDownloadTask
{
    //=============================================================================================
    // Constructor
    //=============================================================================================
    public AdArrayDownloadTask(DataService dataService, DataTaskData data)
    {
        super(dataService, data);
    }

    //=============================================================================================
    // Implement BaseTask
    //=============================================================================================
    @Override
    protected boolean isDownloadNecessary()
    {
        // This static check is shared with FileDbDownloadTask, which also consults it.
        return DataService.isAdsDownloadNecessary();
    }

    @Override
    protected ArrayList<Ad> loadFromFile()
    {
        // Null means no file DB could be read, which differs from an empty list for a file DB
        // without ads.
        ArrayList<Ad> result = null;

        // Try to read from file DB
        FileDb fileDb = DataService.getFileDb();
        if (fileDb != null)
        {
            // Create result
            result = createFromFileDb(fileDb);
        }

        return result;
    }

    //=============================================================================================
    // Methods
    //=============================================================================================
    private ArrayList<Ad> createFromFileDb(FileDb fileDb)
    {
        // Starts empty, so a file DB whose ads map is null yields an empty list, not null.
        ArrayList<Ad> result = new ArrayList<>();

        // Load ads from file
        if (fileDb.ads != null)
        {
            // Map keys are dropped; the list order follows the map's entry iteration order.
            for(Map.Entry<String, FirebaseAd> adEntry : fileDb.ads.entrySet())
            {
                FirebaseAd firebaseAd = adEntry.getValue();
                Ad ad = createAd(firebaseAd);
                result.add(ad);
            }
        }

        return result;
    }
}
