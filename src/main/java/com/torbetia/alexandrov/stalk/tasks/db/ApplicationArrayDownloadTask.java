/*
 * Supplies the application list from the locally stored file DB: loadFromFile reads it through
 * DataService.getFileDb and converts each FirebaseApplication value into an Application with the
 * inherited createApplication. Whether a download is needed is decided by
 * DataService.isApplicationsDownloadNecessary, the same check FileDbDownloadTask uses.
 */
package com.torbetia.alexandrov.stalk.tasks.db;

import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;
import com.torbetia.alexandrov.library.model.data.FirebaseApplication;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.model.data.FileDb;
import com.torbetia.alexandrov.stalk.services.DataService;

import java.util.Map;

/**
 * Task for loading array of applications from file DB
 *
 */
public class ApplicationArrayDownloadTask extends com.torbetia.alexandrov.library.tasks.data.ApplicationArrayDownloadTask
{
    //=============================================================================================
    // Constructor
    //=============================================================================================
    public ApplicationArrayDownloadTask(DataService dataService, DataTaskData data)
    {
        // Passes the service and task data to the library task unchanged.
        super(dataService, data);
    }

    //=============================================================================================
    // Implement BaseTask
    //=============================================================================================
    @Override
    protected boolean isDownloadNecessary()
    {
        return DataService.isApplicationsDownloadNecessary();
    }

    @Override
    protected ApplicationArray loadFromFile()
    {
        // Null signals that no file DB could be read; a readable file DB always gives a non-null
        // array.
        ApplicationArray result = null;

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
    private ApplicationArray createFromFileDb(FileDb fileDb)
    {
        // A null apps map leaves this array empty.
        ApplicationArray result = new ApplicationArray();

        // Load applications from file
        if (fileDb.apps != null)
        {
            // Keys are ignored and entries are added in the map's iteration order, one Application
            // per entry.
            for(Map.Entry<String, FirebaseApplication> applEntry : fileDb.apps.entrySet())
            {
                FirebaseApplication firebaseAppl = applEntry.getValue();
                Application appl = createApplication(firebaseAppl);
                result.add(appl);
            }
        }

        return result;
    }
}
