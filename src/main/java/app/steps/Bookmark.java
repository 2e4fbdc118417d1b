package app.steps;

import app.exam.ui.BookmarkAdapter;

import java.text.DateFormat;
import java.util.Date;

import org.jsoup.nodes.Element;

/**
 * One saved question, read from a "bm" entry of the bookmarks file: its id (also the key it is
 * deleted by), the user who saved it, when, and the HTML of the question.
 */
public class Bookmark {
    // the row that is expanded at the moment, if any
    public static Bookmark opened = null;

    public String id;
    public String key;
    public String user;
    public String date;
    public String content;
    public boolean expanded = false;
    public BookmarkAdapter.BookmarkHolder holder = null;

    public Bookmark(Element element) {
        id = element.attr("id");
        key = id;
        user = element.attr("user");
        date = DateFormat.getDateTimeInstance().format(new Date(Long.valueOf(element.attr("tm"))));
        Element item = element.getElementsByTag("item").first();
        content = item != null ? item.text() : "";
    }
}
