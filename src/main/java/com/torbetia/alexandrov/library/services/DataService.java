/*
 * Runs a queue of data tasks as a started service. Each start command may queue an app-info
 * download and the task carried in the intent extra, starts whatever can run, and stops the
 * service once the queue is empty. Tasks are kept sorted by DataTask's natural order and
 * de-duplicated by equals. startTasks runs a created task only when no earlier task in the list
 * blocks it: network tasks run in parallel when connected, and otherwise the service listens for
 * connectivity. downloadCompleted, called with a finished task's data, removes completed tasks,
 * chains follow-up downloads, requeues failures while offline, then restarts tasks and rechecks
 * the stop condition.
 */
package com.torbetia.alexandrov.library.services;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.tasks.data.AdArrayReadTask;
import com.torbetia.alexandrov.library.tasks.data.AppInfoDownloadTask;
import com.torbetia.alexandrov.library.tasks.data.ApplicationArrayReadTask;
import com.torbetia.alexandrov.library.tasks.data.BookInfoArrayReadTask;
import com.torbetia.alexandrov.library.tasks.data.DataTask;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.library.tasks.data.DbObjectArrayDownloadTask;

import java.util.ArrayList;
import java.util.Collections;

public abstract class DataService extends Service implements NetworkManager.INetworkListener
{
    /**
     * Key of the parcelable DataTaskData extra that onStartCommand reads.
     */
    public static final String INTENT_DATA_TASK_DATA = "data_task_data";


    /**
     * True while this service is registered with NetworkManager; it keeps startWaitNetwork and
     * stopWaitNetwork from registering or unregistering twice.
     */
    protected boolean                   m_waitNetwork = false;
    /**
     * Latest start id, passed to stopSelf so that a stop is ignored if a newer start command has
     * arrived since.
     */
    protected int                       m_startId = 0;
    /**
     * Pending and running tasks, re-sorted after every insertion so that startTasks scans them in
     * priority order.
     */
    protected ArrayList<DataTask>       m_tasks = new ArrayList<>(10);


    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is unsupported, so clients can only drive the service through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // As long as no app_info object is stored, every start command queues the app-info
        // download before the requested task.
        if ( DataService.isAppInfoDownloadNecessary() )
        {
            DataTaskData data = new DataTaskData(DataTaskData.TaskType.DownloadAppInfo);

            // Queue action to download data
            DataTask task = createTask(data);
            queueTask(task);
        }
        // With a null intent only the app-info task, if any, is queued.
        if ( intent != null )
        {
            // The extra must be present, because createTask calls getTaskType on it; createTask
            // returns null for task types that have no case.
            DataTaskData data = intent.getParcelableExtra(INTENT_DATA_TASK_DATA);

            // Queue action to download data
            DataTask task = createTask(data);
            if ( task != null )
            {
                queueTask(task);
            }
        }
        startTasks(NetworkManager.getInstance().isNetworkConnected(this));

        // Save service start id
        m_startId = startId;

        // Check if stop necessary
        checkStop();

        // START_NOT_STICKY: after being killed, the service is not recreated until another start
        // command arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // A service destroyed while waiting for the network stops listening for it.
        stopWaitNetwork();
        // Cancel all running tasks
        for ( DataTask task : m_tasks )
        {
            // Only started tasks are cancelled; tasks still in the Created state are simply
            // dropped by clear().
            if ( task.getTaskState() == DataTask.TaskState.Started )
            {
                task.cancel(false);
            }
        }
        m_tasks.clear();
        super.onDestroy();
    }

    /**
     * Completed tasks are removed first, so checkStop at the end counts only unfinished ones.
     */
    public void downloadCompleted(DataTaskData _data)
    {
        // Remove completed tasks
        removeCompletedTasks();
        // Process task after successfully completion
        switch ( _data.getTaskResult() )
        {
            case Success:
                switch ( _data.getTaskType() )
                {
                    // When the subclass disallows the file-DB download, control falls through into
                    // the DownloadFileDb case and queues the four Firebase downloads directly.
                    case DownloadAppInfo:
                        // Download default database
                        if ( isDownloadFileDbAllowed() )
                        {
                            // Queue action to download data
                            DataTask task = createTask(new DataTaskData(DataTaskData.TaskType.DownloadFileDb));
                            queueTask(task);

                            startTasks(NetworkManager.getInstance().isNetworkConnected(this));
                            checkStop();
                            // Returns after the same start and stop check that ends the method.
                            return;
                        }
                    // Reached after a successful file-DB download or by fall-through. queueTask
                    // sorts after each insert, so the run order follows priority, not the order of
                    // these calls.
                    case DownloadFileDb:
                        // Download Firebase database
                        // Download applications
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadApplications)));
                        // Download ads
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadAds)));
                        // Download books
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadBooks)));
                        // Download fanfics
                        queueTask(createTask(new DataTaskData(DataTaskData.TaskType.DownloadFanfics)));
                        break;
                    // Other successful task types queue nothing new.
                    default:
                        startTasks(NetworkManager.getInstance().isNetworkConnected(this));
                        checkStop();
                        return;
                }
                break;
            // A failed task is requeued only while offline; a failure while connected is dropped.
            // There is no break, so control falls into default, which only breaks.
            case Fail:
                // If we have unreachable network
                if ( !NetworkManager.getInstance().isNetworkConnected(this)  )
                {
                    // Rerun task
                    queueTask(createTask(_data));
                    // Start wait network if not already
                    startWaitNetwork();
                }
            default:
                break;
        }
        // Reached for Fail and other results and after the DownloadFileDb chain.
        startTasks(NetworkManager.getInstance().isNetworkConnected(this));
        checkStop();
    }

    /**
     * Acts only while waiting for the network: CONNECTED stops listening and starts tasks with the
     * network treated as available.
     */
    @Override
    synchronized public void onNetworkStateChanged(NetworkInfo.DetailedState _state)
    {
        // If connected again
        if ( m_waitNetwork )
        {
            if ( _state == NetworkInfo.DetailedState.CONNECTED )
            {
                stopWaitNetwork();
                // Start tasks
                startTasks(true);
            }
        }
    }

    /**
     * Called from startTasks for every network task found while offline; the flag limits
     * registration to one.
     */
    synchronized protected void startWaitNetwork()
    {
        if ( !m_waitNetwork )
        {
            m_waitNetwork = true;
            NetworkManager.getInstance().startListen(this, this);
        }
    }

    synchronized protected void stopWaitNetwork()
    {
        if ( m_waitNetwork )
        {
            NetworkManager.getInstance().stopListen(this);
            m_waitNetwork = false;
        }
    }

    synchronized protected void checkStop()
    {
        // If no more tasks then stop service
        if ( m_tasks.size() == 0 )
        {
            // stopSelf with the latest start id does nothing if a newer start command has been
            // delivered.
            stopSelf(m_startId);
        }
    }

    /**
     * contains uses DataTask.equals, so a task equal to one already queued, running or not, is
     * ignored.
     */
    synchronized protected void queueTask(DataTask _task)
    {
        // If task is not already queued
        if ( !m_tasks.contains(_task) )
        {
            m_tasks.add(_task);
            // Sort tasks by priority
            Collections.sort(m_tasks);
        }
    }

    /**
     * Removal is by index, so cnt is decremented to re-check the element that shifted into this
     * slot; with [A done, B done], A is removed, cnt returns to 0, and B is checked next.
     */
    synchronized protected void removeCompletedTasks()
    {
        for ( int cnt = 0; cnt < m_tasks.size(); cnt++ )
        {
            DataTask task = m_tasks.get(cnt);
            if ( task.getTaskState() == DataTask.TaskState.Completed )
            {
                Log.d("DataService", "Remove completed task: " + task.getLog());
                m_tasks.remove(cnt);
                cnt--;
            }
        }
    }

    /**
     * Unlike the queue methods, this is not synchronized. Tasks that stay Created, whether blocked
     * or waiting for the network, are retried on the next call.
     */
    protected void startTasks(boolean _networkConnected)
    {
        DataTask task;

        for ( int forCnt = 0; forCnt < m_tasks.size(); forCnt++ )
        {
            task = m_tasks.get(forCnt);
            // If task is not started yet
            if ( task.getTaskState() == DataTask.TaskState.Created )
            {
                // Check if task is blocked by a preceding one
                for ( int backCnt = forCnt-1; backCnt >= 0; backCnt-- )
                {
                    // Any earlier task in the list can block, whatever its state, so the sort
                    // order decides which tasks can block which.
                    if ( task.isBlockingTask(m_tasks.get(backCnt)) )
                    {
                        task = null;
                        break;
                    }
                }

                if ( task != null )
                {
                    // Start task serial or parallel
                    if ( task.isNetworkRequired() )
                    {
                        // Task requires network connection
                        if ( _networkConnected )
                        {
                            Log.d("DataService", "Start task parallel: " + task.getLog());
                            task.startParallel();
                        }
                        else
                        {
                            // The task stays Created; onNetworkStateChanged calls this method
                            // again once the network is connected.
                            startWaitNetwork();
                        }
                    }
                    else
                    {
                        // No network required, start serial
                        Log.d("DataService", "Start task serial: " + task.getLog());
                        task.startSerial();
                    }
                }
            }
        }
        // The list is sorted again after tasks have been started.
        Collections.sort(m_tasks);
    }



    // ------------------------------------------------------------------------
    // Data object creation
    protected DataTask createTask(DataTaskData data)
    {
        // Stays null for task types without a case, such as any type not listed below.
        DataTask task = null;

        switch ( data.getTaskType() )
        {
            case DownloadAppInfo:
                task = createAppInfoDownloadTask(data);
                break;
            case DownloadFileDb:
                task = createFileDbDownloadTask(data);
                break;
            case ReadApplications:
                task = new ApplicationArrayReadTask(this, data);
                break;
            case ReadAds:
                task = new AdArrayReadTask(this, data);
                break;
            case ReadBooks:
                // The three Read book types differ only in the BookInfoType passed to the task.
                task = new BookInfoArrayReadTask(this, data, BookInfoDbHelper.BookInfoType.Books);
                break;
            case ReadFanfics:
                task = new BookInfoArrayReadTask(this, data, BookInfoDbHelper.BookInfoType.Fanfics);
                break;
            case ReadAllBooks:
                task = new BookInfoArrayReadTask(this, data, BookInfoDbHelper.BookInfoType.all);
                break;
            case DownloadApplications:
                task = createApplicationsDownloadTask(data);
                break;
            case DownloadAds:
                task = createAdsDownloadTask(data);
                break;
            case DownloadBooks:
                // The boolean selects fanfics (true) or books (false).
                task = createBookInfosDownloadTask(data, false);
                break;
            case DownloadFanfics:
                task = createBookInfosDownloadTask(data, true);
                break;
            default:
                break;
        }
        return task;
    }

    // ------------------------------------------------------------------------
    // Create object for download from FileDB file
    abstract protected boolean isDownloadFileDbAllowed();
    abstract protected DataTask createFileDbDownloadTask(DataTaskData data);

    // ------------------------------------------------------------------------
    // Create objects for download from Firebase DB
    private DataTask createAppInfoDownloadTask(DataTaskData data)
    {
        return new AppInfoDownloadTask(this, data);
    }
    abstract protected DataTask createApplicationsDownloadTask(DataTaskData data);
    abstract protected DataTask createAdsDownloadTask(DataTaskData data);
    abstract protected DataTask createBookInfosDownloadTask(DataTaskData data, boolean fanfics);

    // ------------------------------------------------------------------------
    // Check and allow download
    public static boolean isAppInfoDownloadNecessary()
    {
        // True only while no app_info object is stored.
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        AppInfo info = settings.getObject("app_info", AppInfo.class);

        return info == null;
    }

    /**
     * Subclasses decide per content type whether a Firebase download may run.
     */
    abstract public boolean isDownloadFirebaseDbAllowed(DbObjectArrayDownloadTask.ContentType type);
    public static boolean isAdsDownloadNecessary()
    {
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        int version = settings.get("db_version_ads", -1);
        AppInfo info = settings.getObject("app_info", AppInfo.class);
        // A version of -1 means nothing was stored yet, so any announced version of 0 or more
        // triggers a download. Ads carry the applications version: AppInfo has no ads version of
        // its own, and AdArrayDownloadTask stores m_dbVersionApps as db_version_ads.
        return (info != null) && (version < info.m_dbVersionApps);
    }
    /**
     * A stored version of -1 means nothing was downloaded yet. With stored 3 and announced 4 this
     * returns true; with stored 4 it returns false. Without app_info it always returns false.
     */
    public static boolean isApplicationsDownloadNecessary()
    {
        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        int version = settings.get("db_version_apps", -1);
        AppInfo info = settings.getObject("app_info", AppInfo.class);
        return (info != null) && (version < info.m_dbVersionApps);
    }
    /**
     * Picks the fanfics or books key and the matching AppInfo version, with the same -1 default
     * and app_info rule as the other checks.
     */
    public static boolean isBookInfosDownloadNecessary(boolean _fanfics)
    {
        boolean res;

        LibrarySettingsManager settings = LibraryApplication.getInstance().getSettingsManager();
        AppInfo info = settings.getObject("app_info", AppInfo.class);

        if ( _fanfics )
        {
            int version = settings.get("db_version_fanfics", -1);
            res = (info != null) && (version < info.m_dbVersionFanfix);
        }
        else
        {
            int version = settings.get("db_version_books", -1);
            res = (info != null) && (version < info.m_dbVersionBooks);
        }
        return res;
    }
}
