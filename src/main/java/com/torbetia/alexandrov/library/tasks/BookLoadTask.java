/*
 * Loads a book for display on a background thread and reports each stage to a listener on the UI
 * thread. A book already stored in the database is reused with its text re-read. Otherwise the
 * file is downloaded if needed, and raw text is reformatted into indented paragraphs with page and
 * content marks: plain text is handled line by line, XML by walking its DOM. The book info is then
 * saved, the text is split into pages with StaticLayout, and the book is saved. Worker-thread
 * results reach the UI thread as Bundles tagged with a NOTIFY_ID value, which onProgressUpdate
 * unpacks into listener calls.
 */
package com.torbetia.alexandrov.library.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.Page;
import com.torbetia.alexandrov.library.model.PageArray;
import com.torbetia.alexandrov.library.model.PageMark;
import com.torbetia.alexandrov.library.model.TextMark;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.ViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.BookUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Takes one ViewParams as input, publishes Bundles as progress, and yields the loaded Book, or
 * null after an OutOfMemoryError.
 */
public class BookLoadTask extends AsyncTask<ViewParams, Bundle, Book> {

    /**
     * Approximate number of characters laid out per StaticLayout pass; each block is extended to
     * end just after a newline so paragraphs are never split across blocks.
     */
    private static final int LAYOUT_TEXT_BLOCK_LENGTH = 0x2000;

    /**
     * Four spaces put in front of each paragraph that the formatters start themselves.
     */
    private static final String PARAGRAPH_INDENT = "    ";

    /**
     * Bit flags passed down the XML walk to record which enclosing elements the current node sits
     * in.
     */
    private static final int XML_BODY_TEXT  = 0x0001;
    private static final int XML_BODY_NOTES = 0x0002;
    /**
     * Mask covering both body kinds, so a test against it is true inside any body element, whether
     * text or notes.
     */
    private static final int XML_BODY       = 0x0003;
    private static final int XML_SECTION    = 0x0004;

    /**
     * Values stored under NOTIFY_DATA_ID that tell onProgressUpdate which listener callback a
     * Bundle is meant for.
     */
    public static final int NOTIFY_ID_FORMAT_ERROR   = 0;
    public static final int NOTIFY_ID_FORMAT_END     = 1;
    public static final int NOTIFY_ID_LAYOUT_PROGRESS = 2;

    public static final String NOTIFY_DATA_ID          = "id";
    public static final String NOTIFY_DATA_ERROR       = "error";
    public static final String NOTIFY_DATA_BOOK_INFO   = "book_info";
    public static final String NOTIFY_DATA_VIEW_PARAMS = "view_params";
    /**
     * Carries the file size for a format-end notice, but the block start offset for a
     * layout-progress notice.
     */
    public static final String NOTIFY_DATA_SIZE        = "size";
    public static final String NOTIFY_DATA_PAGES       = "pages";

    /**
     * Every callback runs on the UI thread: begin first, then either a format error or a format
     * end, zero or more layout progress batches, and finally load end with the result.
     */
    public interface IBookLoadListener {
        void onBookLoadBegin();
        void onBookFormatError(String sError);
        void onBookFormatEnd(BookInfo bookInfo, BookViewParams viewParams, int nSize);
        void onBookLayoutProgress(PageArray pages, int iPageBegin);
        void onBookLoadEnd(Book book);
    }

    private BookInfo m_bookInfo;
    private IBookLoadListener m_listener;
    /**
     * Set from the first execute argument in doInBackground; layout reads its size, paint and
     * spacing, so it must not run before that assignment.
     */
    private ViewParams m_viewParams = null;

    public BookLoadTask(@NonNull BookInfo bookInfo, @NonNull IBookLoadListener listener) {
        super();
        m_bookInfo = bookInfo;
        m_listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work starts.
        m_listener.onBookLoadBegin();
    }

    @Override
    protected Book doInBackground(ViewParams... params) {
        Book book = null;
        // Only the first ViewParams is used; calling execute with no arguments would make this
        // index fail.
        m_viewParams = params[0];
        BookViewParams bookViewParams = new BookViewParams(m_viewParams);
        try {
            BookDbHelper bookDBHelper = new BookDbHelper();
            // A stored book already has its pages, so only its text is re-read and neither
            // formatting nor layout runs again.
            book = bookDBHelper.get(m_bookInfo, bookViewParams);
            if (book != null) {
                String sText = BookUtils.readBookText(book);
                book.setText(sText);
            } else {
                book = new Book(m_bookInfo, bookViewParams);

                // Blocks this worker thread until the separate download task reports that it has
                // ended or been cancelled.
                if (!BookUtils.isBookDownloaded(book))
                    download();

                if (!isCancelled()) {
                    if (!BookUtils.isBookFormatted(book)) {
                        boolean bRet;
                        // The first line of the file decides which formatter is used: XML when it
                        // begins with "<?xml", plain text otherwise.
                        if (isXml(book))
                            bRet = formatXml(book);
                        else
                            bRet = format(book);
                        // A cancelled format returns the partly built book without saving info or
                        // publishing an error.
                        if (isCancelled())
                            return book;
                        // On failure the book is returned unformatted and unpaginated, and the
                        // listener receives the localized error string.
                        if (!bRet) {
                            notifyFormatError(R.string.error_book_load_format);
                            return book;
                        }
                        BookInfoDbHelper bookInfoDBHelper = new BookInfoDbHelper();
                        // The book info is stored only after a successful format, so the next load
                        // skips the formatting step.
                        bookInfoDBHelper.set(book.getBookInfo());
                    }
                    // The formatted file length is narrowed to int, which is only accurate for
                    // files below 2 GB.
                    int nSize = (int)FileManager.getInstance().getFile(m_bookInfo.fileText).length();
                    notifyFormatEnd(book.getBookInfo(), book.getBookViewParams(), nSize);
                    // Layout runs for freshly formatted books and for books that were already
                    // formatted, but never for books loaded from the database.
                    layout(book);
                    if (!isCancelled())
                        BookUtils.saveBook(book);
                }
            }
        } catch (OutOfMemoryError error) {
            // Running out of memory on a large text ends the load with a null book instead of
            // crashing the app.
            error.printStackTrace();
            book = null;
        }
        return book;
    }

    @Override
    protected void onProgressUpdate(Bundle... params) {
        Bundle data = params[0];
        // Runs on the UI thread; an id that is not one of the three NOTIFY_ID values is ignored.
        int nId = data.getInt(NOTIFY_DATA_ID);
        switch (nId) {
            case NOTIFY_ID_FORMAT_ERROR: {
                String sError = data.getString(NOTIFY_DATA_ERROR);
                m_listener.onBookFormatError(sError);
                break;
            }
            case NOTIFY_ID_FORMAT_END: {
                BookInfo bookInfo = data.getParcelable(NOTIFY_DATA_BOOK_INFO);
                BookViewParams viewParams = data.getParcelable(NOTIFY_DATA_VIEW_PARAMS);
                int nSize = data.getInt(NOTIFY_DATA_SIZE);
                m_listener.onBookFormatEnd(bookInfo, viewParams, nSize);
                break;
            }
            case NOTIFY_ID_LAYOUT_PROGRESS: {
                ArrayList<Page> pageArray = (ArrayList<Page>)data.getSerializable(NOTIFY_DATA_PAGES);
                // Reads the block start offset stored under the shared size key by
                // notifyLayoutProgress.
                int iPageBegin = data.getInt(NOTIFY_DATA_SIZE);
                PageArray pages = new PageArray();
                pages.addAll(pageArray);
                m_listener.onBookLayoutProgress(pages, iPageBegin);
                break;
            }
        }
    }

    @Override
    protected void onPostExecute(Book book) {
        super.onPostExecute(book);
        m_listener.onBookLoadEnd(book);
    }

    /**
     * Looks up the error text from the resource id while still on the worker thread and forwards
     * it through publishProgress.
     */
    private void notifyFormatError(int nRIdError) {
        Bundle data = new Bundle();
        data.putInt(NOTIFY_DATA_ID, NOTIFY_ID_FORMAT_ERROR);
        String sError = LibraryApplication.getInstance().getString(nRIdError);
        data.putString(NOTIFY_DATA_ERROR, sError);
        publishProgress(data);
    }

    private void notifyFormatEnd(BookInfo bookInfo, BookViewParams viewParams, int nSize) {
        Bundle data = new Bundle();
        data.putInt(NOTIFY_DATA_ID, NOTIFY_ID_FORMAT_END);
        data.putParcelable(NOTIFY_DATA_BOOK_INFO, bookInfo);
        data.putParcelable(NOTIFY_DATA_VIEW_PARAMS, viewParams);
        data.putInt(NOTIFY_DATA_SIZE, nSize);
        publishProgress(data);
    }

    private void notifyLayoutProgress(PageArray pages, int iPageBegin) {
        Bundle data = new Bundle();
        data.putInt(NOTIFY_DATA_ID, NOTIFY_ID_LAYOUT_PROGRESS);
        data.putSerializable(NOTIFY_DATA_PAGES, pages);
        data.putInt(NOTIFY_DATA_SIZE, iPageBegin);
        publishProgress(data);
    }

    /**
     * Starts a BooksDownloadTask for this single book and waits on this object's monitor. Both the
     * end and the cancel callbacks wake the waiter, so the method returns either way, and an
     * interrupt also just returns.
     */
    private void download() {
        BookInfoArray books = new BookInfoArray();
        books.add(m_bookInfo);
        BooksDownloadTask downloadTask = new BooksDownloadTask(
                new BooksDownloadTask.IBooksDownloadListener() {
            @Override public void onBooksDownloadBegin() {
            }
            @Override public void onBookDownloaded(int iIndex, BookInfo book) {
            }
            @Override public void onBooksDownloadEnd(String sError) {
                try {
                    notifyDownloaded();
                } catch (InterruptedException exc) {
                    // ignore
                }
            }
            @Override public void onBooksDownloadCancel(int iIndex, String sError) {
                try {
                    notifyDownloaded();
                } catch (InterruptedException exc) {
                    // ignore
                }
            }
        });
        downloadTask.execute(books);
        try {
            // Pairs with notifyDownloaded in the listener above; both synchronize on this task
            // instance.
            waitDownloaded();
        } catch (InterruptedException exc) {
            // ignore
        }
    }

    /**
     * Rewrites a plain-text book in place. Lines are read as cp1251, each is classified by its
     * lowercased prefix, and the result is rebuilt in a StringBuilder while the text mark offsets
     * are recorded against that builder. The file is overwritten only if the task was not
     * cancelled. The return value is true only after that write succeeds.
     */
    private boolean format(Book book) {
        boolean bRet = false;
        FileManager fileManager = FileManager.getInstance();
        BookInfo bookInfo = book.getBookInfo();
        String sSearch;
        String sTitle = bookInfo.title.toLowerCase();
        ArrayList<String> authorsNames = combineAuthorsNames(book);
        try {
            FileInputStream inputStream = fileManager.openFileInputStream(bookInfo.fileText);
            // The file is decoded as cp1251, and it is written back in the same charset below.
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(inputStream, "cp1251"));
            StringBuilder buffer = new StringBuilder();
            TextMarkArray textMarks = new TextMarkArray();
            boolean bNoIndent = false;
            String sLine;
            // The starting value is neither empty nor space-led, so a matching first line of the
            // file is never treated as an author line.
            String sLinePrev = "something";
            while (!isCancelled() && (sLine = fileReader.readLine()) != null) {
                sSearch = sLine.toLowerCase();
                boolean bAuthor = false;
                // an author line is only recognized after an empty or indented line
                if (sLinePrev.equals("") || sLinePrev.startsWith(" ")) {
                    for (String sAuthor: authorsNames) {
                        if (sSearch.startsWith(sAuthor)) {
                            bAuthor = true;
                            break;
                        }
                    }
                }
                sLinePrev = sLine;
                if (bAuthor) {
                    // The classification checks run in a fixed order and the first match wins; for
                    // example, a line that starts with both an author name and the title counts as
                    // an author line. An author line starts a new page because its PageMark points
                    // just after the blank line.
                    buffer.append("\n");
                    textMarks.add(new PageMark(buffer.length()));
                    buffer.append(sLine);
                    buffer.append("\n");
                } else if (sSearch.startsWith(sTitle)) {
                    // A title line gets a line of its own but no mark.
                    buffer.append("\n");
                    buffer.append(sLine);
                    buffer.append("\n");
                } else if (isChapter(sSearch)) {
                    // A chapter line becomes a table-of-contents entry whose offset is the start
                    // of that line.
                    buffer.append("\n");
                    textMarks.add(new ContentMark(sLine, buffer.length()));
                    buffer.append(sLine);
                } else if (isPart(sSearch)) {
                    // A part heading gets a content entry before it and a page mark after it, so
                    // its text ends up alone at the bottom of a page and the following text starts
                    // a new page.
                    buffer.append("\n");
                    textMarks.add(new ContentMark(sLine, buffer.length()));
                    buffer.append(sLine);
                    buffer.append("\n");
                    textMarks.add(new PageMark(buffer.length()));
                } else if (isAnnotation(sSearch)) {
                    // An annotation line begins a new page.
                    buffer.append("\n");
                    textMarks.add(new PageMark(buffer.length()));
                    buffer.append(sLine);
                } else if (isPrologue(sSearch)) {
                    // A prologue line becomes a content entry, just like a chapter.
                    buffer.append("\n");
                    textMarks.add(new ContentMark(sLine, buffer.length()));
                    buffer.append(sLine);
                } else if (sLine.startsWith("   ")) {
                    // A line already indented by at least three spaces keeps its own indent and
                    // sets bNoIndent, so the next plain line is appended to it rather than
                    // starting a paragraph.
                    buffer.append("\n");
                    buffer.append(sLine);
                    bNoIndent = true;
                } else if (sLine.isEmpty()) {
                    // An empty line opens a new indented paragraph right away, and the next plain
                    // line is joined onto it.
                    buffer.append("\n    ");
                    bNoIndent = true;
                } else if (sLine.length() > 1 && Character.isDigit(sLine.charAt(0)) && sLine.charAt(1) == '.') {
                    // Lines such as "1." followed by text, a single digit then a dot, become
                    // content entries.
                    buffer.append("\n");
                    textMarks.add(new ContentMark(sLine, buffer.length()));
                    buffer.append(sLine);
                } else {
                    // A plain line continues the paragraph opened just before it, or otherwise
                    // starts a new paragraph with PARAGRAPH_INDENT. Either way it clears
                    // bNoIndent, so only one line is joined.
                    if (bNoIndent)
                        buffer.append(sLine);
                    else {
                        buffer.append("\n");
                        buffer.append(PARAGRAPH_INDENT);
                        buffer.append(sLine);
                    }
                    bNoIndent = false;
                }
            }
            // The reader is closed before the same file is opened for writing, because the output
            // overwrites the input.
            fileReader.close();
            if (!isCancelled()) {
                FileOutputStream outputStream = fileManager.openFileOutputStream(bookInfo.fileText);
                BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "cp1251"));
                fileWriter.write(buffer.toString());
                fileWriter.close();
                book.setTextMarks(textMarks);
                bRet = true;
            }
        } catch (IOException exc) {
            // After a read or write error both the cover and text files are deleted, and each name
            // is cleared only if its deletion succeeded.
            exc.printStackTrace();
            if (fileManager.deleteFile(bookInfo.fileCover))
                bookInfo.fileCover = "";
            if (fileManager.deleteFile(bookInfo.fileText))
                bookInfo.fileText = "";
        }
        return bRet;
    }

    /**
     * Splits the saved text into pages that fit the view height. The text is laid out in blocks of
     * about LAYOUT_TEXT_BLOCK_LENGTH characters, and pixel positions within each block are
     * tracked. A page ends when a line's bottom passes nPageBottom or when a line starts exactly
     * at the next text mark offset. Every block except the last is published as a progress batch.
     */
    private void layout(Book book) {
        String sText = BookUtils.readBookText(book);
        book.setText(sText);
        TextMarkArray textMarks = book.getTextMarks();
        int iMark = 0;
        PageArray pages = new PageArray();
        int iPageBegin = 0;
        // The page limit is a y coordinate inside the current block's layout, not a remaining
        // height.
        int nPageBottom = m_viewParams.m_height;
        int nBottomPrev = 0;
        int iOffsetNext;
        // An offset one past the end of the text can never equal a line start, so it disables mark
        // breaks once every mark has been used.
        if (iMark < textMarks.size())
            iOffsetNext = textMarks.get(iMark).getOffset();
        else
            iOffsetNext = sText.length() + 1;
        // measure line height and the extra gaps of the first and last lines
        StaticLayout staticLayout = new StaticLayout("Top\nGap\nBot",
                m_viewParams.m_textPaint, m_viewParams.m_width,
                Layout.Alignment.ALIGN_NORMAL, m_viewParams.m_lineSpacingMultiplier,
                m_viewParams.m_lineSpacingExtra, m_viewParams.m_includeFontPadding);
        int nLineHeight = staticLayout.getLineBottom(1) - staticLayout.getLineTop(1);
        int nTopGap = staticLayout.getLineBottom(0) - nLineHeight;
        int nBottomGap = staticLayout.getLineBottom(2) - staticLayout.getLineTop(2) - nLineHeight;
        int iLength = sText.length();
        int j;
        for (int i = 0; i < iLength; i = j) {
            // For example, with i = 0 and a newline at 8200, j first becomes 8192 and then walks
            // to 8201, so the block holds characters 0 to 8200 including that newline.
            j = i + LAYOUT_TEXT_BLOCK_LENGTH;
            if (j < iLength) {
                while (j < iLength && sText.charAt(j) != '\n')
                    j++;
                if (j < iLength)
                    j++;
            } else
                j = iLength;
            String sTextBlock = sText.substring(i, j);
            staticLayout = new StaticLayout(sTextBlock, m_viewParams.m_textPaint,
                    m_viewParams.m_width, Layout.Alignment.ALIGN_NORMAL,
                    m_viewParams.m_lineSpacingMultiplier, m_viewParams.m_lineSpacingExtra,
                    m_viewParams.m_includeFontPadding);
            // Moves the page limit into the new block's coordinates. For example, with a limit of
            // 1000 and a previous block ending at 600, the limit becomes 400 plus the nTopGap
            // added after the previous block.
            nPageBottom -= nBottomPrev;
            pages = new PageArray();
            int iLineCount = staticLayout.getLineCount();
            int iLast = iLineCount - 1;
            int iLastPrev = iLast - 1;
            for (int line = 0; line < iLineCount && !isCancelled(); line++) {
                int iOffset = i + staticLayout.getLineStart(line);
                int iEnd = i + staticLayout.getLineEnd(line);
                // A block that ends in a newline has an empty final layout line, which takes no
                // space and is skipped.
                if (line == iLast) {
                    String sLastLine = sText.substring(iOffset, iEnd);
                    if (sLastLine.isEmpty())
                        break;
                }
                nBottomPrev = staticLayout.getLineBottom(line);
                // When the last line is that empty one, the next-to-last line's bottom is reduced
                // by nBottomGap before it is carried into the next block's shift.
                if (line == iLastPrev) {
                    String sLastLine = sText.substring(
                            i + staticLayout.getLineStart(iLast), i + staticLayout.getLineEnd(iLast));
                    if (sLastLine.isEmpty())
                        nBottomPrev -= nBottomGap;
                }
                // Marks are used strictly in list order, and one takes effect only when a line
                // starts exactly at its offset. A mark at offset 0 is consumed without creating an
                // empty first page.
                if (iOffset == iOffsetNext) {
                    iMark++;
                    if (iMark < textMarks.size())
                        iOffsetNext = textMarks.get(iMark).getOffset();
                    else
                        iOffsetNext = sText.length() + 1;
                    if (iOffset != 0) {
                        pages.add(new Page(iPageBegin, iOffset));
                        iPageBegin = iOffset;
                        nPageBottom = staticLayout.getLineTop(line) + m_viewParams.m_height;
                        // Only the first line of a layout carries the top gap, so a page starting
                        // on any later line subtracts it from the limit.
                        if (line != 0)
                            nPageBottom -= nTopGap;
                        continue;
                    }
                }
                // When this line would cross the limit, the page ends just before it, and the new
                // page's limit is this line's top plus the view height.
                if (nBottomPrev > nPageBottom) {
                    pages.add(new Page(iPageBegin, iOffset));
                    iPageBegin = iOffset;
                    nPageBottom = staticLayout.getLineTop(line) + m_viewParams.m_height;
                    if (line != 0)
                        nPageBottom -= nTopGap;
                }
            }
            // Makes room for the top gap of the next block's first line, which is laid out in a
            // new StaticLayout.
            nPageBottom += nTopGap;
            if (isCancelled())
                break;
            // Only the final block closes the last open page. Pages from earlier blocks are
            // published for display as they are found, and each progress notice carries the block
            // start offset.
            if (j >= iLength) {
                if (iPageBegin < iLength)
                    pages.add(new Page(iPageBegin, iLength));
            } else
                notifyLayoutProgress(pages, i);
            // Each block adds only its own pages, so the book receives them in text order.
            book.addPages(pages);
        }
    }

    /**
     * Builds the lowercase author-name prefixes that format looks for. Authors are split on commas
     * and each one on single spaces; for example, "first last" gives both "first last" and "last
     * first".
     */
    private ArrayList<String> combineAuthorsNames(Book book) {
        ArrayList<String> authorsNames = new ArrayList<>();
        String[] authors = book.getBookInfo().authors.toLowerCase().split(",");
        for (String author: authors) {
            String[] names = author.split(" ");
            // Names with one word are added as they are and two-word names in both orders; any
            // other word count adds nothing.
            switch (names.length) {
                case 1: {
                    authorsNames.add(names[0]);
                    break;
                }
                case 2: {
                    authorsNames.add(names[0] + " " + names[1]);
                    authorsNames.add(names[1] + " " + names[0]);
                    break;
                }
            }
        }
        return authorsNames;
    }

    /**
     * The four matchers below test the trimmed, already lowercased line for a fixed leading word;
     * chapter and part require a space after the word.
     */
    private boolean isAnnotation(String sLine) {
        return sLine.trim().startsWith("аннотация");
    }

    private boolean isPrologue(String sLine) {
        return sLine.trim().startsWith("пролог");
    }

    private boolean isChapter(String sLine) {
        return sLine.trim().startsWith("глава ");
    }

    private boolean isPart(String sLine) {
        return sLine.trim().startsWith("часть ");
    }

    /**
     * Blocks until another thread calls notifyDownloaded on this same instance.
     */
    private synchronized void waitDownloaded() throws InterruptedException {
        wait();
    }

    /**
     * Wakes one thread waiting in waitDownloaded, which here is the worker thread blocked in
     * download.
     */
    private synchronized void notifyDownloaded() throws InterruptedException {
        notify();
    }

    /**
     * Reads only the first line of the text file. Any I/O error counts as not XML, and the reader
     * is always closed in finally.
     */
    private boolean isXml(Book book) {
        boolean bXml = false;
        FileManager fileManager = FileManager.getInstance();
        BookInfo bookInfo = book.getBookInfo();
        BufferedReader fileReader = null;
        try {
            FileInputStream inputStream = fileManager.openFileInputStream(bookInfo.fileText);
            fileReader = new BufferedReader(new InputStreamReader(inputStream, "cp1251"));
            String sLine;
            if ((sLine = fileReader.readLine()) != null) {
                if (sLine.startsWith("<?xml"))
                    bXml = true;
            }
        } catch (IOException exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (fileReader != null)
                    fileReader.close();
            } catch (IOException exc) {
                // ignore
            }
        }
        return bXml;
    }

    /**
     * Reads the file as UTF-8, parses it into a DOM, and flattens it into plain text with marks.
     * The result is written back as cp1251 over the same file. Any exception, including parse
     * errors, returns false without writing.
     */
    private boolean formatXml(Book book) {
        boolean bRet = false;
        try {
            String sXml = BookUtils.readBookText(book, "UTF-8");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off external entity and external DTD loading where the parser supports
                // these features; if it does not, the exception is ignored and the parser defaults
                // stay in effect.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException exc) {
                // parser does not support these features
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new StringReader(sXml));
            Document doc = db.parse(inputSource);

            TextMarkArray textMarks = new TextMarkArray();
            StringBuilder buffer = new StringBuilder();

            // The walk reports true only if it found a body element, so a document without one
            // counts as a format failure.
            if (formatXml(doc.getChildNodes(), buffer, textMarks, 0)) {
                FileManager fileManager = FileManager.getInstance();
                if (!isCancelled()) {
                    FileOutputStream outputStream = fileManager.openFileOutputStream(book.getBookInfo().fileText);
                    BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "cp1251"));
                    fileWriter.write(buffer.toString());
                    fileWriter.close();
                    book.setTextMarks(textMarks);
                    bRet = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return bRet;
    }

    /**
     * Walks element nodes in document order and handles each one in three steps: an opening
     * action, recursion into its children with the current flags, and a closing action. Flags set
     * on open are cleared on close, so they apply to the element's descendants and are undone
     * before its next sibling; other node types are skipped. Returns true if any body element was
     * found in this subtree.
     */
    private boolean formatXml(NodeList nodeList, StringBuilder buffer, TextMarkArray textMarks, int iFlags) {
        boolean bRet = false;
        if (nodeList == null)
            return bRet;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String sNodeName = node.getNodeName();
                logXmlFormat("node '" + sNodeName + "' [OPEN]");
                sNodeName = sNodeName.toLowerCase();
                switch (sNodeName) {
                    case "body": {
                        boolean bIsNotes = false;
                        if (node.hasAttributes()) {
                            NamedNodeMap attributes = node.getAttributes();
                            for (int j = 0; j < attributes.getLength(); j++) {
                                Node attr = attributes.item(j);
                                if (attr.getNodeName().toLowerCase().equals("name") &&
                                        attr.getNodeValue().toLowerCase().equals("notes"))
                                    bIsNotes = true;
                            }
                        }
                        // A body whose name attribute equals "notes", in any letter case, sets the
                        // notes flag, and every other body sets the text flag.
                        iFlags |= bIsNotes ? XML_BODY_NOTES : XML_BODY_TEXT;
                        bRet = true;
                        break;
                    }
                    case "section": {
                        iFlags |= XML_SECTION;
                        break;
                    }
                    case "title": {
                        // Titles of sections inside a notes body are ignored. For example, body
                        // name="notes" with a section inside gives 0x6, which passes both tests.
                        if ((iFlags & XML_BODY_NOTES) != 0 &&
                                (iFlags & XML_SECTION) != 0)
                            break;
                        if ((iFlags & XML_BODY) == 0)
                            break;
                        // The content entry starts with an empty label; the closing step fills it
                        // in once the title's paragraphs have been written.
                        textMarks.add(new ContentMark("", buffer.length()));
                        break;
                    }
                    case "subtitle": {
                        if ((iFlags & XML_BODY) == 0)
                            break;
                        buffer.append("\n");
                        buffer.append(node.getTextContent());
                        break;
                    }
                    case "text-author": {
                        if ((iFlags & XML_BODY) == 0)
                            break;
                        buffer.append(node.getTextContent());
                        break;
                    }
                    case "epigraph":
                    case "cite": {
                        // Epigraphs and cites add a page mark even outside a body, but the closing
                        // blank lines are added only inside one.
                        textMarks.add(new PageMark(buffer.length()));
                        break;
                    }
                    case "p": {
                        if ((iFlags & XML_BODY) == 0)
                            break;
                        // Text nested inside the paragraph is taken in one piece here, so the
                        // recursion into its children adds no text for plain inline elements.
                        buffer.append(PARAGRAPH_INDENT);
                        buffer.append(node.getTextContent());
                        break;
                    }
                }
                // Children inherit the flags as they stand after this element's opening step.
                if (formatXml(node.getChildNodes(), buffer, textMarks, iFlags))
                    bRet = true;
                switch (sNodeName) {
                    case "body": {
                        // Clearing the whole body mask removes both the text and the notes flag.
                        iFlags &= ~XML_BODY;
                        break;
                    }
                    case "section": {
                        iFlags &= ~XML_SECTION;
                        break;
                    }
                    case "title": {
                        if ((iFlags & XML_BODY_NOTES) != 0 &&
                                (iFlags & XML_SECTION) != 0)
                            break;
                        if ((iFlags & XML_BODY) == 0)
                            break;
                        // the title text is everything appended since the last content mark
                        for (int j = textMarks.size() - 1; j >= 0; j--) {
                            TextMark textMark = textMarks.get(j);
                            if (!(textMark instanceof ContentMark))
                                continue;
                            ContentMark contentMark = (ContentMark)textMark;
                            String sTitle = buffer.substring(contentMark.getOffset());
                            while (sTitle.endsWith("\n"))
                                sTitle = sTitle.substring(0, sTitle.length() - 1);
                            contentMark.setText(sTitle);
                            break;
                        }
                        // The newline follows the title's own text, which the label above
                        // excludes.
                        buffer.append("\n");
                        break;
                    }
                    case "subtitle": {
                        if ((iFlags & XML_BODY) != 0)
                            buffer.append("\n");
                        break;
                    }
                    case "text-author": {
                        if ((iFlags & XML_BODY) != 0)
                            buffer.append("\n");
                        break;
                    }
                    case "epigraph":
                    case "cite": {
                        if ((iFlags & XML_BODY) == 0)
                            break;
                        // Two newlines leave a blank line after an epigraph or cite.
                        buffer.append("\n\n");
                        break;
                    }
                    case "p": {
                        if ((iFlags & XML_BODY) != 0)
                            buffer.append("\n");
                        break;
                    }
                }
                logXmlFormat("node '" + sNodeName + "' [CLOSE]");
            }
        }
        return bRet;
    }

    /**
     * The body is empty, so the open and close trace messages from the walk are discarded.
     */
    private void logXmlFormat(String sMsg) {
    }
}
