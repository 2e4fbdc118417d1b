/*
 * Lists the saved bookmarks: each element from AppConfig.getBookmarks becomes a Bookmark, in the
 * order returned, and the list goes to a BookmarkAdapter in a RecyclerView. Each onCreate also
 * counts one use under usage_bookmark.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.exam.ui.BookmarkAdapter;
import app.steps.Bookmark;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the saved questions, newest first. A row opens to show its question; its menu deletes it.
 */
public class BookmarkActivity extends AppCompatActivity {

    private static String usageKey = "usage_bookmark";

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        Utils.setupToolbar(this, getString(R.string.bookmark_view_menu), null);

        // The rows follow the order of getBookmarks exactly, because nothing here sorts them.
        List<Bookmark> bookmarks = new ArrayList<>();
        for (Element element : AppConfig.getBookmarks(this)) {
            bookmarks.add(new Bookmark(element));
        }
        // no row is open in a new list
        Bookmark.opened = null;
        // opened is a static field of Bookmark, so it is reset before the adapter gets the new
        // rows.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bookmark_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BookmarkAdapter(bookmarks, this));
        markUsage();
    }
}
