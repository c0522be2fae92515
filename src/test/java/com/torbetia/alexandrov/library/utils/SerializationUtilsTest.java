package com.torbetia.alexandrov.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.stalk.model.migrate.V11.BookInfoV11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DB upgrade: the V11 reader takes the contents marks back from the blob that ORMLite wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class SerializationUtilsTest {

    @Test
    public void v11RowsKeepTheirContents() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(db);
        TableUtils.createTable(connectionSource, BookInfoV11.class);
        Dao<BookInfoV11, String> dao = DaoManager.createDao(connectionSource, BookInfoV11.class);
        BookInfoV11 withMarks = new BookInfoV11();
        withMarks.title = "With contents";
        withMarks.textMarks = new TextMarkArray();
        withMarks.textMarks.add(new ContentMark("Chapter 2", 42));
        dao.create(withMarks);
        BookInfoV11 withoutMarks = new BookInfoV11();
        withoutMarks.title = "Without contents";
        dao.create(withoutMarks);

        BookInfoArray infos = BookInfoV11.migrate(db);
        infos.sortByTitle(true);

        assertEquals(2, infos.size());
        assertEquals(1, infos.get(0).textMarks.size());
        ContentMark mark = (ContentMark) infos.get(0).textMarks.get(0);
        assertEquals("Chapter 2", mark.getText());
        assertEquals(42, mark.getOffset());
        assertNull(infos.get(1).textMarks);
    }
}
