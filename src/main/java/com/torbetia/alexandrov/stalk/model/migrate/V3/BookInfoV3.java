/*
 * Reads a row of the book_info table through ORMLite and turns it into a library BookInfo through
 * migrate. Scalar columns are copied field by field, and series and series_number go into cycle
 * and cycleNumber. The text_marks column holds a serialized TextMarks collection of stalk model
 * marks. migrate rebuilds these marks as library PageMark and ContentMark objects in the same
 * order. BookV3 and BookmarkV3 reach this class through their foreign book_info column and call
 * migrate on it.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V3;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.stalk.model.ContentMark;
import com.torbetia.alexandrov.stalk.model.PageMark;
import com.torbetia.alexandrov.stalk.model.TextMark;
import com.torbetia.alexandrov.stalk.model.TextMarks;

@DatabaseTable(tableName = "book_info")
@SuppressWarnings("UnusedDeclaration")
public class BookInfoV3 {
    /**
     * The title is the primary key, so titles are unique in this table, and the foreign book_info
     * columns of book and bookmark rows hold a title.
     */
    @DatabaseField(columnName = "title", canBeNull = false, id = true)
    private String title = "";

    @DatabaseField(columnName = "authors", canBeNull = false)
    private String authors = "";

    @DatabaseField(columnName = "series", canBeNull = false)
    private String series = "";

    @DatabaseField(columnName = "series_number", canBeNull = false)
    private Long seriesNumber = (long) 0;

    @DatabaseField(columnName = "description", canBeNull = false)
    private String description = "";

    @DatabaseField(columnName = "url_cover", canBeNull = false)
    private String urlCover = "";

    @DatabaseField(columnName = "url_text", canBeNull = false)
    private String urlText = "";

    @DatabaseField(columnName = "file_cover", canBeNull = true)
    private String fileCover = null;

    @DatabaseField(columnName = "file_text", canBeNull = true)
    private String fileText = null;

    /**
     * Defaults to -1 when the object is built without a row; migrate copies whatever value was
     * read.
     */
    @DatabaseField(columnName = "start_offset", canBeNull = false)
    private int startOffset = -1;

    /**
     * Stored as a Java-serialized blob, so reading it needs the stalk TextMarks class and its mark
     * classes to deserialize from the stored bytes.
     */
    @DatabaseField(columnName = "text_marks", canBeNull = true, dataType = DataType.SERIALIZABLE)
    private TextMarks textMarks = null;

    public BookInfoV3() {
    }

    public BookInfo migrate() {
        BookInfo migrated = new BookInfo();
        migrated.title = title;
        migrated.authors = authors;
        migrated.cycle = series;
        migrated.cycleNumber = seriesNumber;
        migrated.description = description;
        migrated.urlCover = urlCover;
        migrated.urlText = urlText;
        migrated.fileCover = fileCover;
        migrated.fileText = fileText;
        migrated.startOffset = startOffset;
        // When the column is null, migrated.textMarks is left as BookInfo's constructor set it.
        if(textMarks != null) {
            migrated.textMarks = new TextMarkArray();
            for(TextMark mark : textMarks) {
                com.torbetia.alexandrov.library.model.TextMark tm = null;
                // Marks are matched by runtime class: a PageMark keeps only its offset, while a
                // ContentMark keeps its text and offset.
                if(mark instanceof PageMark) {
                    tm = new com.torbetia.alexandrov.library.model.PageMark(mark.getOffset());
                } else if(mark instanceof ContentMark) {
                    ContentMark cm = (ContentMark)mark;
                    tm = new com.torbetia.alexandrov.library.model.ContentMark(cm.getText(), cm.getOffset());
                }
                migrated.textMarks.add(tm);
            }
        }
        return migrated;
    }
}
