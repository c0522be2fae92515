package com.torbetia.alexandrov.library.tasks.data;

import static org.junit.Assert.assertFalse;

import com.torbetia.alexandrov.stalk.services.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalogue downloads wait on a worker thread for the listener that Firebase calls on the main
 * thread. Firebase may call it before the worker has begun to wait (cached data): it is not missed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadedWaitTest {

    @Test
    public void aListenerCalledBeforeTheWaitIsNotMissed() throws Exception {
        DataService service = Robolectric.buildService(DataService.class).create().get();
        final DbObjectArrayDownloadTask<?, ?> ads = new com.torbetia.alexandrov.stalk.tasks.db.AdArrayDownloadTask(
                service, new DataTaskData(DataTaskData.TaskType.DownloadAds));
        final FileDbDownloadTask fileDb = new com.torbetia.alexandrov.stalk.tasks.db.FileDbDownloadTask(
                service, new DataTaskData(DataTaskData.TaskType.DownloadFileDb));
        ads.notifyLoaded();
        fileDb.notifyLoaded();
        Thread worker = new Thread(() -> {
            try {
                ads.waitLoaded();
                fileDb.waitLoaded();
            } catch (InterruptedException ignored) {
            }
        });
        worker.start();
        worker.join(5000);
        assertFalse("the worker still waits", worker.isAlive());
        worker.interrupt();
    }
}
