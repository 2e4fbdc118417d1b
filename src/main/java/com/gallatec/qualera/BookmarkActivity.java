package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.exam.ui.BookmarkAdapter;
import app.steps.Bookmark;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the saved questions, newest first. A row opens to show its question; its menu deletes it.
 */
public class BookmarkActivity extends AppCompatActivity {

    private static String usageKey = "usage_bookmark";

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // keep the toolbar fixed while the content scrolls
        p.setScrollFlags(0);
        toolbar.setLayoutParams(p);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public static Map<String, Integer> getUsageCounts() {

        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> tmp = new HashMap<>();

        Integer count = prefs.getInt(usageKey);
        tmp.put(usageKey, count);

        return tmp;
    }

    public static void markUsage() {

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        setupToolbar(getString(R.string.bookmark_view_menu));

        List<Bookmark> bookmarks = new ArrayList<>();
        for (Element element : AppConfig.getBookmarks(this)) {
            bookmarks.add(new Bookmark(element));
        }
        // no row is open in a new list
        Bookmark.opened = null;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bookmark_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BookmarkAdapter(bookmarks, this));
        markUsage();
    }
}
