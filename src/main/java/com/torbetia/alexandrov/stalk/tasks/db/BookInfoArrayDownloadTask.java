/*
 * Loads book or fanfic entries, chosen by the inherited m_fanfics flag, from either Firebase
 * snapshots or the locally stored file DB, and converts both into BookInfo through createBookInfo.
 * The Firebase path is picked by getFirebaseReference. The expected DB version comes from the
 * stored app_info object, and the loaded version is saved under a separate setting per kind.
 * loadFromFile reads the file DB via DataService.getFileDb and walks the fanfics or books map,
 * while getAll returns the matching rows from the inherited m_bookInfoDbHelper.
 */
package com.torbetia.alexandrov.stalk.tasks.db;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.tasks.data.DataTaskData;
import com.torbetia.alexandrov.stalk.AppApplication;
import com.torbetia.alexandrov.stalk.content.SettingsManager;
import com.torbetia.alexandrov.stalk.model.data.FileDb;
import com.torbetia.alexandrov.stalk.model.data.FirebaseBookInfo;
import com.torbetia.alexandrov.stalk.services.DataService;

import java.util.HashMap;
import java.util.Map;

/**
 * Task for loading array of book infos from file DB
 *
 */
public class BookInfoArrayDownloadTask extends com.torbetia.alexandrov.library.tasks.data.BookInfoArrayDownloadTask
{
    //=============================================================================================
    // Constants
    //=============================================================================================
    private static final String DB_ENTRY_KEY_BOOK = "books";
    /**
     * Key prefixes stripped by createBookInfo to get a numeric index, one for book keys and one
     * for fanfic keys.
     */
    private static final String DB_ENTRY_KEY_FANFIC = "fan";

    //=============================================================================================
    // Constructor
    //=============================================================================================
    public BookInfoArrayDownloadTask(DataService dataService, DataTaskData data, boolean fanfics)
    {
        super(dataService, data, fanfics);
    }

    //=============================================================================================
    // Override
    //=============================================================================================
    @Override
    protected boolean isDownloadNecessary()
    {
        // The same static check FileDbDownloadTask uses, asked for the kind this task handles.
        return DataService.isBookInfosDownloadNecessary(m_fanfics);
    }

    @Override
    public boolean isNetworkRequired()
    {
        return super.isNetworkRequired();
    }

    @Override
    protected BookInfoArray loadFromFile()
    {
        BookInfoArray result = null;

        // Try to read from file DB
        FileDb fileDb = DataService.getFileDb();
        if (fileDb != null)
        {
            // Create result
            result = createFromFileDb(fileDb);
        }

        return result;
    }

    @Override
    protected DatabaseReference getFirebaseReference()
    {
        // Snapshots come from the fanfics node when m_fanfics is set and the books node otherwise.
        return m_fanfics ? FirebaseDatabase.getInstance().getReference("fanfics") :
                FirebaseDatabase.getInstance().getReference("books");
    }

    @Override
    protected int getLoadingDbVersion()
    {
        SettingsManager settings = (SettingsManager)AppApplication.getInstance().getSettingsManager();
        AppInfo appInfo = settings.getObject("app_info", AppInfo.class);
        // Returns -1 when no app_info object has been stored; otherwise the books or fanfics
        // version from it.
        return (appInfo != null) ?
                (m_fanfics ? appInfo.m_dbVersionFanfix : appInfo.m_dbVersionBooks) : -1;
    }

    @Override
    protected void saveLoadedDbVersion(int version)
    {
        SettingsManager settings = (SettingsManager)AppApplication.getInstance().getSettingsManager();
        // Books and fanfics keep separate version settings, so saving one never touches the other.
        if (m_fanfics)
        {
            settings.set("db_version_fanfics", version);
        }
        else
        {
            settings.set("db_version_books", version);
        }
    }

    @Override
    protected BookInfoArray getAll()
    {
        return (m_fanfics) ? m_bookInfoDbHelper.getAllFanfics() : m_bookInfoDbHelper.getAllBooks();
    }

    @Override
    protected BookInfo createObject(DataSnapshot dataSnapshot)
    {
        // Get data from snapshot
        FirebaseBookInfo firebaseBookInfo = dataSnapshot.getValue(FirebaseBookInfo.class);
        // The snapshot key carries the prefixed index parsed in createBookInfo.
        String key = dataSnapshot.getKey();

        // Create book info from firebase data
        return createBookInfo(key, firebaseBookInfo);
    }

    //=============================================================================================
    // Methods
    //=============================================================================================
    private BookInfo createBookInfo(String key, FirebaseBookInfo firebaseBookInfo)
    {
        BookInfo bookInfo = new BookInfo();
        bookInfo.title = firebaseBookInfo.title;
        bookInfo.authors = firebaseBookInfo.author;
        bookInfo.cycle = firebaseBookInfo.series;
        bookInfo.cycleNumber = firebaseBookInfo.number;
        bookInfo.description = firebaseBookInfo.desc;
        bookInfo.urlCover = firebaseBookInfo.cover;
        bookInfo.urlText = firebaseBookInfo.url;
        // Every created entry starts with the Fanfic flag or none, depending only on this task's
        // kind, not on the source data.
        bookInfo.flags = (m_fanfics ? BookInfo.Flags.Fanfic : BookInfo.Flags.none).toInt();
        // gold must be non-null; any nonzero value adds the Gold bit, so a gold fanfic carries
        // both bits.
        if (firebaseBookInfo.gold.longValue() != 0L)
        {
            bookInfo.flags = BookInfo.Flags.Gold.set(bookInfo.flags);
        }
        // Save book index in array (remove book / fanfic part from key)
        String searchPart = (m_fanfics) ? DB_ENTRY_KEY_FANFIC : DB_ENTRY_KEY_BOOK;
        // Example: key books12 in a books task gives 12, and key fan7 in a fanfic task gives 7. A
        // key without the prefix, or one whose remainder is not a number, such as a bare books
        // with an empty rest, leaves index as new BookInfo() set it.
        if (key.startsWith(searchPart))
        {
            // Cut off key and obtain index
            String indexStr = key.substring(searchPart.length());
            try
            {
                bookInfo.index = Integer.parseInt(indexStr);
            }
            catch(NumberFormatException e)
            {
                // A bad index is only logged; the entry is still returned and added.
                e.printStackTrace();
            }
        }

        return bookInfo;
    }

    private BookInfoArray createFromFileDb(FileDb fileDb)
    {
        BookInfoArray result = new BookInfoArray();

        // Load book infos/fanfics from file
        HashMap<String, FirebaseBookInfo> hashMap = m_fanfics ? fileDb.fanfics : fileDb.books;
        if (hashMap != null)
        {
            for(Map.Entry<String, FirebaseBookInfo> bookEntry : hashMap.entrySet())
            {
                // Get data from hash map
                FirebaseBookInfo firebaseBookInfo = bookEntry.getValue();
                String key = bookEntry.getKey();

                // Create book info from firebase data
                BookInfo bookInfo = createBookInfo(key, firebaseBookInfo);
                result.add(bookInfo);
            }
        }

        return result;
    }
}
