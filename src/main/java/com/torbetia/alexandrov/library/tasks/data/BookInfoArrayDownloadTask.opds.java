// Left out of the build (see README): the OPDS loader of BookInfoArrayDownloadTask, moved here unchanged.
// It needs the OPDS library com.torbetia.alexandrov.opds, which is not in this repository, and nothing calls it.
// These are members of BookInfoArrayDownloadTask, with the imports that only they use.

import android.content.Context;
import android.util.Log;
import com.torbetia.alexandrov.opds.OPDSCustomNetworkLink;
import com.torbetia.alexandrov.opds.action.CatalogLoadAction;
import com.torbetia.alexandrov.opds.item.OPDSBookItem;
import com.torbetia.alexandrov.opds.item.OPDSCatalogItem;
import com.torbetia.alexandrov.opds.network.NetworkManager;
import com.torbetia.alexandrov.opds.network.context.ServiceNetworkContext;
import com.torbetia.alexandrov.opds.network.urlInfo.RelatedUrlInfo;
import com.torbetia.alexandrov.opds.network.urlInfo.UrlInfo;
import com.torbetia.alexandrov.opds.network.urlInfo.UrlInfoCollection;
import com.torbetia.alexandrov.opds.network.urlInfo.UrlInfoWithDate;
import com.torbetia.alexandrov.opds.tree.CatalogTree;
import com.torbetia.alexandrov.opds.tree.NetworkBookTree;
import com.torbetia.alexandrov.opds.tree.NetworkTreeFactory;
import com.torbetia.alexandrov.opds.tree.Tree;
import com.torbetia.alexandrov.opds.utils.MimeType;

    /**
     * Builds a one-URL catalog link for url, loads its tree, and if a subtree's catalog URL
     * contains "catalog" it descends there and picks the child whose trimmed name equals
     * getOPDSCatalogName. It then loads the chosen tree fully and collects its books. The result
     * is null when the link was not created, the catalog URL is not Atom XML, or no book tree is
     * found.
     */
    protected BookInfoArray loadFromOPDS(String url, final String username, final String password) {
        BookInfoArray array = null;

        final Context context = m_service.getApplicationContext();
        final NetworkManager nMgr = NetworkManager.getInstance();
        // The credentials creator is installed only while none is set, so later calls keep the
        // first one, with the password captured from that first call.
        if (nMgr.getCredentialsCreator() == null) {
            nMgr.setCredentialsCreator(new NetworkManager.CredentialsCreator() {
                @Override
                protected void fillUsernamePassword(final String host, final String realm, final String scheme, final String username) {
                    myUsername = username;
                    myPassword = password;
                }
            });
        }
        // link stays null only when building the URL collection or the link throws; if reloadInfo
        // throws, link is already set and the code goes on with it.
        OPDSCustomNetworkLink link = null;
        try {
            UrlInfoCollection<UrlInfoWithDate> urlInfos = new UrlInfoCollection<>(new UrlInfoWithDate[0]);
            urlInfos.addInfo(new UrlInfoWithDate(UrlInfo.Type.Catalog, url, MimeType.APP_ATOM_XML));
            link = new OPDSCustomNetworkLink(-1, null, null, null, urlInfos);
            link.reloadInfo(new ServiceNetworkContext(m_service), false, false);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        if (link != null) {
            OPDSCatalogItem opdsCatalog = null;
            UrlInfo info = link.getUrlInfo(UrlInfo.Type.Catalog);
            // A catalog item is made only when the catalog MIME type passes weakEquals against
            // Atom XML; otherwise array stays null.
            if (MimeType.APP_ATOM_XML.weakEquals(info.Mime)) {
                opdsCatalog = new OPDSCatalogItem(link, new RelatedUrlInfo(info, link.getTitle()));
            }
            if (opdsCatalog != null) {
                CatalogTree libraryTree = new CatalogTree(context, link, opdsCatalog);
                libraryTree = (CatalogTree)NetworkTreeFactory.createNetworkTree(libraryTree, opdsCatalog);
                final CatalogLoadAction loadAction = new CatalogLoadAction(context, new ServiceNetworkContext(m_service));
                loadAction.run(libraryTree, 0); // load at depth 0

                // checking if there is inner subtree
                for (final Tree subtree : libraryTree.subtrees()) {
                    if (subtree instanceof CatalogTree) {
                        final CatalogTree catalogTree = (CatalogTree)subtree;
                        // The url parameter is reused here. Only the first subtree whose catalog
                        // URL contains "catalog" is descended into, because of the break at the
                        // end of that branch.
                        url = catalogTree.Item.getUrl(UrlInfo.Type.Catalog);
                        if (url.contains("catalog")) {
                            // catalog subtree, loading
                            loadAction.run(catalogTree, 0);
                            // selecting fanfic/book tree
                            for (final Tree expTree : catalogTree.subtrees()) {
                                if (expTree instanceof CatalogTree) {
                                    // If no child matches, libraryTree stays the root tree, so the
                                    // whole root catalog is loaded and collected. For example,
                                    // with m_fanfics true, a child named " fanfics " matches after
                                    // trimming.
                                    if (getOPDSCatalogName().equals(expTree.getName().trim())) {
                                        // tree found
                                        libraryTree = (CatalogTree) expTree;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                loadAction.run(libraryTree, -1); // load all
                array = loadOPDSBookInfos(array, libraryTree);
            }
        }
        return array;
    }

    /**
     * Walks the tree depth first: each NetworkBookTree becomes a BookInfo, and any other subtree
     * is searched recursively with the same array passed through. The array is created at the
     * first book tree, so the result is null when there is none. A book whose conversion throws is
     * logged and skipped, but the array still exists after it.
     */
    private BookInfoArray loadOPDSBookInfos(BookInfoArray array, final Tree libraryTree) {
        for (final Tree subtree : libraryTree.subtrees()) {
            if (subtree instanceof NetworkBookTree) {
                final NetworkBookTree bookTree = (NetworkBookTree)subtree;
                if (array == null) {
                    array = new BookInfoArray();
                }
                try {
                    BookInfo bookInfo = createBookInfo(bookTree);
                    if (bookInfo != null) {
                        array.add(bookInfo);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                array = loadOPDSBookInfos(array, subtree);
            }
        }
        return array;
    }

    private BookInfo createBookInfo(final NetworkBookTree bookTree) throws Exception {
        // Any exception here, such as a failed cast, goes up to loadOPDSBookInfos, which skips
        // that book.
        final OPDSBookItem book = (OPDSBookItem)bookTree.Book;
        BookInfo bi = new BookInfo();
        bi.title = book.Title.toString();
        if (book.SeriesTitle != null) {
            bi.cycle = book.SeriesTitle;
        }
        // A "Series number" line in the summary can later replace this rounded value.
        bi.cycleNumber = Math.round(book.IndexInSeries);
        bi.urlText = book.getUrl(UrlInfo.Type.BookFullOrDemo);

        // getting cover image
        final String download = "/download/";
        int start = bi.urlText.indexOf(download);
        if (start > 0) {
            final String address = bi.urlText.substring(0, start);
            String id;
            start += download.length();
            int end = bi.urlText.indexOf("/", start);
            if (end < 0) {
                end = bi.urlText.length();
            }
            id = bi.urlText.substring(start, end);
            bi.urlCover = address + "/cover/" + id;
        }

        final String id = "b:";
        // An id such as "b:123" sets index to 123; a rest that is not a number is logged, and
        // index keeps its earlier value.
        if (book.Id.startsWith(id)) {
            final String idsubstring = book.Id.substring(id.length());
            try {
                bi.index = Integer.parseInt(idsubstring);
            } catch (final NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        final String s = book.getSummary().toString();
        // Summary lines are read as "key: value". A line with no colon, or with more than one,
        // does not split into exactly two parts and is ignored. For example, "Book name: Foo" sets
        // title to "Foo".
        final String[] lines = s.split("\n");
        if (lines.length > 0) {
            for (final String l : lines) {
                final String[] text = l.split(":");
                if (text.length == 2) {
                    switch (text[0].trim()) {
                        case "Series number": {
                            try {
                                // A value that is not a number is ignored, keeping the cycle
                                // number taken from IndexInSeries.
                                bi.cycleNumber = Long.parseLong(text[1].trim());
                            } catch (final NumberFormatException ex) { }
                        }
                        break;
                        case "\u0410\u0432\u0442\u043e\u0440\u043e\u0432": {
                            bi.authors = text[1].trim();
                        }
                        break;
                        case "Book name": {
                            bi.title = text[1].trim();
                        }
                        break;
                        case "\u0421\u0435\u0440\u0438\u0439": {
                            bi.cycle = text[1].trim();
                        }
                        break;
                    }
                }
            }
            // The last line always becomes the description, even when it was also read as a field
            // above.
            bi.description = lines[lines.length - 1].trim();
        }
        bi.flags = (m_fanfics ? BookInfo.Flags.Fanfic : BookInfo.Flags.none).toInt();
        Log.d("DownloadTask", "BookInfo created: " + bi.title + " | " + bi.urlText);
        return bi;
    }

    /**
     * Compared with the trimmed subtree names when loadFromOPDS searches the "catalog" subtree.
     */
    protected String getOPDSCatalogName() {
        return m_fanfics ? "fanfics" : "books";
    }
