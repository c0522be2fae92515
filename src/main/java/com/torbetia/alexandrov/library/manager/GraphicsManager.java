/*
 * Loads bitmaps from a URL or a file with Picasso, keeps an optional JPEG disk cache of its own,
 * optionally blurs the result, and hands it to a Picasso Target or an ImageView. A caller starts
 * with with(), sets the request through its setters and ends with into(), which validates the
 * request and queues it in the shared request list. A queued request loads at once when its size
 * is known, or else after its ImageView's first layout. A newer request for the same ImageView
 * cancels the older one. Every result passes through processLoadedBitmap, which caches, blurs,
 * delivers and removes the request.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torbetia.alexandrov.library.utils.ImageUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class GraphicsManager
{
    /**
     * Subdirectory, under the directory FileManager provides, that holds cached JPEGs named by
     * getCacheFileName plus ".jpg".
     */
    private static final String CACHE_DIR = "GM_cache";
    /**
     * Quality passed to Bitmap.compress for cache files, on the 0 to 100 JPEG scale; lower gives
     * smaller, lossier files.
     */
    private static final int JPEG_QUALITY = 50;
    private static GraphicsManager m_instance = null;
    /**
     * Every request from into() until it is delivered, fails or is dropped; guarded by the
     * manager's lock in addLoadRequest, removeLoadRequest and onViewLayout.
     */
    private List<LoadRequest> m_requests = new ArrayList<LoadRequest>();
    private static final String TAG = "GM";
    /**
     * While false, log() writes nothing.
     */
    private static boolean LOG = false;
    public static final int BLUR_RADIUS = 10;
    /**
     * Null when the directory could not be made, which turns off both reading and writing the
     * cache.
     */
    private File m_cacheDir;

    /**
     * Lazily creates the single manager; synchronized so two threads cannot both construct it and
     * its cache directory.
     */
    public synchronized static GraphicsManager getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new GraphicsManager();
        }
        return m_instance;
    }

    /**
     * Starts a fluent request bound to the shared manager, e.g.
     * with(ctx).from(url).cacheId(id).cache().into(imageView).
     */
    public static LoadRequest with(@NonNull Context context)
    {
        return getInstance().new LoadRequest(context);
    }

    private GraphicsManager()
    {
        m_cacheDir = FileManager.getInstance().getFile(CACHE_DIR);
        if (! m_cacheDir.exists())
        {
            // mkdir makes only the last level of the path, so it fails unless the parent already
            // exists.
            if (! m_cacheDir.mkdir())
            {
                m_cacheDir = null;
            }
        }
    }

    public void cleanCache()
    {
        FileManager fileManager = FileManager.getInstance();
        fileManager.cleanDirectory(m_cacheDir);
    }

    /**
     * Marking the request Loading first means onViewLayout skips it and a later request for the
     * same view cancels it without removing it from the list; the result arrives later through the
     * LoadTarget or the cache task.
     */
    private void load(LoadRequest request)
    {
        request.setState(LoadRequestState.Loading);

        if (! loadFromCache(request))
        {
            try
            {
                RequestCreator requestCreator;
                Picasso picasso = Picasso.with(request.context);
                if (request.file != null)
                {
                    log("=== load from file: " + request.getLogName());
                    requestCreator = picasso.load(request.file);
                }
                else
                {
                    log("--- load from url: " + request.getLogName());
                    requestCreator = picasso.load(request.url);
                }
                // Both sides must be positive to resize. centerCrop scales to fill and crops the
                // overflow, e.g. a 1000x600 image into 300x300 scales to 500x300 and keeps its
                // middle 300x300.
                if (request.width > 0 && request.height > 0)
                {
                    requestCreator.resize(request.width, request.height).centerCrop();
                }
                // Picasso's memory cache is neither read nor written. The LoadTarget is held by
                // the request, and the request by the list, so it stays reachable until
                // removeLoadRequest.
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                              .into(request.getLoadTarget());
            }
            catch (IllegalArgumentException e)
            {
                // The request is dropped without any callback to its target or view.
                e.printStackTrace();
                removeLoadRequest(request);
            }
        }
        else
        {
            log("### load from cache: " + request.getLogName());
        }
    }

    /**
     * Returns true only when a cache file for this request's size exists. Decoding then runs on a
     * background thread, and the bitmap, null if decoding failed, comes back on the main thread
     * through processLoadedBitmap marked as loaded from disk.
     */
    private boolean loadFromCache(LoadRequest request)
    {
        // Without a cache id there is no cache file name.
        if (m_cacheDir == null || request.cacheId == null)
        {
            return false;
        }

        // The name includes the requested size, so each width by height keeps its own cached copy.
        final File file = new File(m_cacheDir, request.getCacheFileName() + ".jpg");
        if (! file.exists())
        {
            return false;
        }

        new AsyncTask<File, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(File... fileParam)
            {
                Bitmap bitmap = null;
                try
                {
                    File file = fileParam[0];
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                }
                catch (IllegalArgumentException e)
                {
                    log("!!! load error: " + request.getLogName());
                    e.printStackTrace();
                }
                catch (OutOfMemoryError e)
                {
                    // A file too large to decode leaves bitmap null, which processLoadedBitmap
                    // treats as a load failure.
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                super.onPostExecute(bitmap);
                request.processLoadedBitmap(bitmap, Picasso.LoadedFrom.DISK);
            }
        }.execute(file);
        return true;
    }

    /**
     * Writes the bitmap as a JPEG on a background thread unless caching is off or the file already
     * exists, so the first stored copy for an id and size is kept.
     */
    private void saveToCache(LoadRequest request, Bitmap bitmap)
    {
        if (m_cacheDir == null || request.cacheId == null)
        {
            return;
        }

        final File file = new File(m_cacheDir, request.getCacheFileName() + ".jpg");
        if (file.exists())
        {
            return;
        }

        new AsyncTask<Bitmap, Void, File>()
        {
            @Override
            protected File doInBackground(Bitmap... bitmaps)
            {
                try
                {
                    FileOutputStream out = new FileOutputStream(file);
                    Bitmap bitmap = bitmaps[0];
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Removes a partly written file so a later loadFromCache does not find it.
                    file.delete();
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file)
            {
                super.onPostExecute(file);
            }
        }.execute(bitmap);
    }

    /**
     * One listener serves every ImageView. It removes itself on its first call and passes the
     * laid-out size, e.g. left 0 and right 320 give width 320.
     */
    private View.OnLayoutChangeListener m_layoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v,
                                   int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            v.removeOnLayoutChangeListener(this);
            onViewLayout(v, right - left, bottom - top);
        }
    };

    /**
     * Starts only the first request for that view still in Init; requests that are loading or
     * cancelled are skipped.
     */
    private synchronized void onViewLayout(View view, int width, int height)
    {
        for (LoadRequest request : m_requests)
        {
            if (request.imageView == view && request.getState() == LoadRequestState.Init)
            {
                request.width = width;
                request.height = height;
                load(request);
                break;
            }
        }
    }

    /**
     * Cancels any older request for the same view, then queues this one and either loads it now or
     * waits for the view's layout. The lock keeps the cancel and the add together.
     */
    private synchronized boolean addLoadRequest(LoadRequest request)
    {
        // если запрос на из ImageView, отменяем предыдущий запрос для этого ImageView
        if (request.imageView != null)
        {
            for (LoadRequest r : m_requests)
            {
                if (request.imageView == r.imageView && r.getState() != LoadRequestState.Cancelled)
                {
                    if (r.getState() == LoadRequestState.Init)
                    {
                        m_requests.remove(r);   // ещё не начатый запрос убираем из очереди
                    }
                    r.setState(LoadRequestState.Cancelled);
                    // Only the first live match is cancelled. A request already loading stays in
                    // the list until its result arrives and is discarded.
                    break;
                }
            }
        }

        // Added before loading, so onViewLayout and removeLoadRequest find it.
        boolean result = m_requests.add(request);
        if (result)
        {
            log("load request added: " + request.getLogName() + "  count: " + String.valueOf(m_requests.size()));

            if (request.imageView != null)
            {
                // если не заданы размеры, пробуем получить размеры ImageView
                if (request.width <= 0)
                {
                    // A view already laid out, e.g. 320 by 240, gives its size here and loads at
                    // once; one not yet laid out reports 0 and waits for the layout listener.
                    request.width  = request.imageView.getWidth();
                }
                if (request.height <= 0)
                {
                    request.height = request.imageView.getHeight();
                }
            }

            // для ImageView загрузка асинхронная (надо дождаться размеров ImageView)
            if (request.imageView != null && (request.width <= 0 || request.height <= 0))
            {
                request.imageView.addOnLayoutChangeListener(m_layoutChangeListener);
            }
            else
            {
                load(request);
            }
        }
        return result;
    }

    private synchronized void removeLoadRequest(LoadRequest request)
    {
        if (m_requests.remove(request))
        {
            log("load request removed: " + request.getLogName() + "  count: " + String.valueOf(m_requests.size()));
        }
    }

    private void log(String text)
    {
        if (LOG)
        {
            Log.d(TAG, text);
        }
    }

    /**
     * Init is queued and not started, Loading has been passed to load, and Cancelled was replaced
     * by a newer request for the same ImageView, so its result is not delivered.
     */
    enum LoadRequestState
    {
        Init,
        Loading,
        Cancelled
    }

    public class LoadRequest
    {
        /**
         * Read and written only through the synchronized getState and setState.
         */
        private LoadRequestState state = LoadRequestState.Init;

        String url      = null;
        File   file     = null;
        /**
         * cache turns on writing the disk cache; reading it needs only a cacheId.
         */
        boolean cache   = false;
        String cacheId  = null;
        /**
         * Zero or below means no blur.
         */
        private int blurRadius = -1;
        private ImageView imageView = null;
        private Target target = null;
        /**
         * -1 means unknown; with an ImageView, addLoadRequest fills them from the view.
         */
        int width  = -1;
        int height = -1;
        LoadTarget loadTarget = null;
        Context context;

        LoadRequest(@NonNull Context context)
        {
            this.context = context;
        }

        protected void finalize() throws Throwable
        {
            imageView = null;
            target = null;
            loadTarget = null;
            super.finalize();
        }

        public LoadRequest from(@NonNull String u)
        {
            url = u;
            return this;
        }

        public LoadRequest from(@NonNull File f)
        {
            file = f;
            return this;
        }

        public LoadRequest blur(int radius)
        {
            blurRadius = radius;
            return this;
        }

        public LoadRequest cache()
        {
            cache = true;
            return this;
        }

        public LoadRequest cacheId(String id)
        {
            cacheId = id;
            return this;
        }

        public LoadRequest fit(int w, int h)
        {
            width  = w;
            height = h;
            return this;
        }

        /**
         * Gives the load the view's size. With into(Target) the bitmap still goes to the target,
         * but a later request for this view cancels this one.
         */
        public LoadRequest fit(ImageView iv)
        {
            imageView = iv;
            return this;
        }

        /**
         * The target, not any ImageView, receives the result.
         */
        public void into(@NonNull Target t)
                throws InvalidParameterException
        {
            target = t;
            checkParameters();
            addLoadRequest(this);
        }

        public void into(@NonNull ImageView iv)
                throws InvalidParameterException
        {
            imageView = iv;
            checkParameters();
            addLoadRequest(this);
        }

        synchronized LoadRequestState getState()
        {
            return state;
        }

        /**
         * Only Loading and Cancelled are logged.
         */
        synchronized void setState(LoadRequestState st)
        {
            state = st;
            switch (state)
            {
                case Loading:
                    log("request loading: " + getLogName());
                    break;
                case Cancelled:
                    log("request cancelled: " + getLogName());
                    break;
            }
        }

        /**
         * Created once and reused, so Picasso is always handed the same target object for this
         * request.
         */
        LoadTarget getLoadTarget()
        {
            if (loadTarget == null)
            {
                loadTarget = new LoadTarget();
            }
            return loadTarget;
        }

        String getId()
        {
            return url != null ? url : Uri.fromFile(file).toString();
        }

        /**
         * E.g. cacheId "book 12/cover" with fit(200, 300) gives "book-12-cover_200x300", and with
         * no size "book-12-cover_source".
         */
        String getCacheFileName()
        {
            // Characters not allowed or awkward in file names become '-'; the cache is used only
            // with a cacheId.
            String fileName = cacheId.replaceAll("[#%&{}\\\\<>*?/ $!'\":@|]", "-");
            if (width > 0 && height > 0)
            {
                fileName += String.format("_%dx%d", width, height);
            }
            else
            {
                fileName += "_source";
            }
            return fileName;
        }

        String getLogName()
        {
            return cacheId + String.format(" - %dx%d", width, height);
        }

        /**
         * Throws only when all three hold together: no non-empty url, no existing regular file,
         * and cache set with a null or empty cacheId.
         */
        private void checkParameters()
            throws InvalidParameterException
        {
            if ((url == null || url.isEmpty()) &&
                (file == null || !file.exists() || file.isDirectory()) &&
                (cache && (cacheId == null || cacheId.isEmpty())))
            {
                throw new InvalidParameterException("Undefined 'from' parameter");
            }
        }

        /**
         * A non-null bitmap is cached even when the request was cancelled, then blurred and
         * delivered unless cancelled. A null bitmap tells a Target of the failure unless
         * cancelled. Either way the request leaves the list.
         */
        void processLoadedBitmap(final Bitmap bitmap, final Picasso.LoadedFrom from)
        {
            if (bitmap != null)
            {
                if (cache)
                {
                    saveToCache(this, bitmap);
                }

                if (getState() != LoadRequestState.Cancelled)
                {
                    // Blurs in the background; the cache has already been given the bitmap as
                    // loaded.
                    if (blurRadius > 0)
                    {
                        new AsyncTask<Void, Void, Bitmap>()
                        {
                            @Override
                            protected Bitmap doInBackground(Void... params)
                            {
                                return ImageUtils.blur(context, bitmap, blurRadius);
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap)
                            {
                                super.onPostExecute(bitmap);
                                deliverBitmap(bitmap, from);
                            }
                        }.execute();
                    }
                    else
                    {
                        deliverBitmap(bitmap, from);
                    }
                }
                else
                {
                    removeLoadRequest(this);
                }
            }
            else
            {
                if (getState() != LoadRequestState.Cancelled)
                {
                    log("!!! load error: " + getLogName());
                    // A request into an ImageView gets no failure notice; the view keeps its
                    // current image.
                    if (target != null) target.onBitmapFailed(null);
                }
                removeLoadRequest(this);
            }
        }

        /**
         * A Target takes precedence over the ImageView when both are set; from only chooses the
         * log message.
         */
        private void deliverBitmap(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            switch (from)
            {
                case DISK:
                    log("... loaded from disk: " + getLogName());
                    break;
                case NETWORK:
                    log("... loaded from network: " + getLogName());
                    break;
            }
            if (target != null)
            {
                target.onBitmapLoaded(bitmap, from);
            }
            else
            {
                imageView.setImageBitmap(bitmap);
            }
            removeLoadRequest(this);
        }

        /**
         * Adapts Picasso's callbacks to processLoadedBitmap.
         */
        class LoadTarget implements Target
        {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                processLoadedBitmap(bitmap, from);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable)
            {
                // The source passed here is not used on the failure path.
                processLoadedBitmap(null, file != null ? Picasso.LoadedFrom.DISK : Picasso.LoadedFrom.NETWORK);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable)
            {
                // Only a Target sees the placeholder; an ImageView destination does not.
                if (target != null)
                {
                    target.onPrepareLoad(placeHolderDrawable);
                }
            }
        }
    }
}
