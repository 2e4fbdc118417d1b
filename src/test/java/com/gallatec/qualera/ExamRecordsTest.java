/*
 * Exercises the records the app keeps on the device: bookmarks made during an exam, the result
 * history, the analysis charts built from saved results, and the question search. Every test
 * begins from ObjectiveExamTest.freshApp and reuses that class's helpers to open the set-up
 * screen, answer and submit. Saved records are checked through AppConfig, which returns them as
 * jsoup Elements whose attributes (id, date, user) identify each one. Dialog contents are read as
 * the HTML last loaded into a WebView found inside the newest dialog.
 */
package com.gallatec.qualera;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.qualera.gen.AppConfig;

import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.gallatec.qualera.ObjectiveExamTest.clickText;
import static com.gallatec.qualera.ObjectiveExamTest.html;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamRecordsTest {

    @Before
    public void freshStart() {
        // Runs before each test so bookmarks and results from earlier tests do not leak into this
        // one.
        ObjectiveExamTest.freshApp();
    }

    /**
     * Selects the drawer item by calling onNavigationItemSelected directly, without opening the
     * drawer, and returns home so callers can check its toast or the activity it started.
     */
    private static StartActivity drawer(int item) {
        StartActivity home = TestViews.startHome();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        return home;
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the WebView inside the newest dialog;
     * a dialog without a WebView throws a NullPointerException here.
     */
    private static String dialogHtml() {
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return shadowOf(findWebView(decor)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first search that returns the first WebView met in child index order, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Opens the row's menu, taps entry 0 (delete, as these tests use it), then idles so the
     * adapter update is applied before the caller checks it.
     */
    private static void deleteRow(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.item_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarksFromTheExamAreListedOpenedAndDeleted() {
        // With no bookmarks saved, the drawer item shows a toast and opens nothing.
        assertEquals(drawer(R.id.bookmarkViewMenu).getString(R.string.no_bookmark), ShadowToast.getTextOfLatestToast());

        SubjectActivity setUp = ObjectiveExamTest.openSetUp(R.id.objective_button);
        ObjectiveExamTest.pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        shadowOf(exam).clickMenuItem(R.id.bookmark_menu);
        assertTrue(TestViews.dialogText().contains(exam.getString(R.string.bookmark_just_added)));
        // Bookmarking the same question a second time reports that it is already added; after
        // moving on, the next question's bookmark makes two in all.
        shadowOf(exam).clickMenuItem(R.id.bookmark_menu);
        assertTrue(TestViews.dialogText().contains(exam.getString(R.string.bookmark_already_added)));
        exam.findViewById(R.id.next_button).performClick();
        shadowOf(exam).clickMenuItem(R.id.bookmark_menu);

        StartActivity home = drawer(R.id.bookmarkViewMenu);
        BookmarkActivity bookmarks = TestViews.next(home, BookmarkActivity.class);
        RecyclerView list = bookmarks.findViewById(R.id.bookmark_list);
        // The list shows the newest first, so question 2 is at row 0.
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        assertEquals("Obj\\ENG\\2019\\2", ((TextView) newest.findViewById(R.id.bookmark_id)).getText().toString());
        assertEquals("USER1", ((TextView) newest.findViewById(R.id.bookmark_user)).getText().toString());
        newest.findViewById(R.id.upper_layer).performClick();
        assertEquals(View.VISIBLE, newest.findViewById(R.id.content_layout).getVisibility());
        String content = html(newest, R.id.bookmark_content);
        assertTrue(content, content.contains("<h3>Question</h3>Choose the option opposite in meaning"));
        assertTrue(content.contains("<h3>Answer</h3>C"));

        // Deleting row 0 removes question 2 from storage and from the adapter, leaving question 1.
        deleteRow(list, 0);
        List<Element> left = AppConfig.getBookmarks(bookmarks);
        assertEquals(1, left.size());
        assertEquals("Obj\\ENG\\2019\\1", left.get(0).attr("id"));
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out again makes the RecyclerView rebind, so getChildAt(0) returns
        // the row now in the deleted one's place.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // the row in the deleted one's place is closed, and opens and closes on its own content
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.content_layout).getVisibility());
        row.findViewById(R.id.upper_layer).performClick();
        assertTrue(html(row, R.id.bookmark_content).contains("<h3>Question</h3>Choose the option nearest in meaning"));
        row.findViewById(R.id.upper_layer).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.content_layout).getVisibility());

        // the last one resets the store and goes home
        deleteRow(list, 0);
        assertEquals(0, AppConfig.getBookmarks(bookmarks).size());
        assertEquals(bookmarks.getString(R.string.bookmark_deleted), ShadowToast.getTextOfLatestToast());
        TestViews.next(bookmarks, StartActivity.class);
    }

    @Test
    public void aRowScrolledOverToAnotherBookmarkShowsThatOne() {
        SubjectActivity setUp = ObjectiveExamTest.openSetUp(R.id.objective_button);
        ObjectiveExamTest.pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        for (int i = 0; i < 3; i++) {
            shadowOf(exam).clickMenuItem(R.id.bookmark_menu);
            exam.findViewById(R.id.next_button).performClick();
        }
        BookmarkActivity bookmarks = TestViews.next(drawer(R.id.bookmarkViewMenu), BookmarkActivity.class);
        RecyclerView list = bookmarks.findViewById(R.id.bookmark_list);
        list.setItemViewCacheSize(0); // as in a long list, a row that leaves is bound to the next one
        View row = list.getChildAt(0);
        // This is the height from the first layout, so the list below is exactly one row tall.
        int height = row.getHeight();
        row.findViewById(R.id.upper_layer).performClick(); // the newest opens

        // one row high, the list scrolled down two rows: the open row now holds the oldest
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        list.scrollBy(0, height + 1);
        list.scrollBy(0, height + 1);
        assertEquals("Obj\\ENG\\2019\\1", ((TextView) row.findViewById(R.id.bookmark_id)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.content_layout).getVisibility());
        row.findViewById(R.id.upper_layer).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_layout).getVisibility());
        assertTrue(html(row, R.id.bookmark_content).contains("<h3>Question</h3>Choose the option nearest in meaning"));
    }

    private static void takeEnglishExam() {
        SubjectActivity setUp = ObjectiveExamTest.openSetUp(R.id.objective_button);
        ObjectiveExamTest.pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        ObjectiveExamTest.tapOption(exam, 2);
        ObjectiveExamTest.submit(exam);
    }

    @Test
    public void resultHistoryListsNewestFirstShowsAndDeletes() throws InterruptedException {
        assertEquals(drawer(R.id.resultHistoryMenu).getString(R.string.no_result_history), ShadowToast.getTextOfLatestToast());
        takeEnglishExam(); // 1/3
        Thread.sleep(5); // results are keyed by their time
        ObjectiveExamTest.takeExam(); // 1/6

        StartActivity home = drawer(R.id.resultHistoryMenu);
        ResultHistoryActivity history = TestViews.next(home, ResultHistoryActivity.class);
        ListView list = history.findViewById(R.id.result_list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: 16.7% is 1/6 from takeExam, and 33.3% below is 1/3 from the English exam.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("UTME Sample (Practice) - 16.7%\nUSER1, "));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("UTME Sample (Practice) - 33.3%"));

        // Position 1 is the older English result, whose dialog shows its raw score and percentage.
        list.performItemClick(null, 1, 1);
        assertTrue(dialogHtml().contains("1/3 (33.3%)"));
        ShadowDialog.getLatestDialog().dismiss();

        // The newest result's date is read before the delete, so the check below can confirm the
        // long-pressed older result was the one removed.
        String newest = AppConfig.getResults(history).get(0).attr("date");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        List<Element> left = AppConfig.getResults(history);
        assertEquals(1, left.size());
        assertEquals(newest, left.get(0).attr("date"));

        // Clearing empties the store and closes the screen.
        shadowOf(history).clickMenuItem(R.id.clear_results_menu);
        assertEquals(0, AppConfig.getResults(history).size());
        assertTrue(history.isFinishing());
    }

    @Test
    public void savedResultsKeepLettersBeyondAscii() {
        StartActivity home = TestViews.startHome();
        String user = "Adéọlá ₦".repeat(200); // its bytes cross the 1024-byte chunks the file is read in
        AppConfig.addResult(home, "<res date=\"1\" user=\"" + user + "\"/>");
        // The attribute reads back unchanged, so characters split across read chunks are decoded
        // correctly.
        assertEquals(user, AppConfig.getResults(home).get(0).attr("user"));
    }

    @Test
    public void analysisChartsTheSavedResultsPerSubject() {
        StartActivity home = TestViews.startHome();
        // clickText taps the view showing this text on the home screen.
        clickText(home.getWindow().getDecorView(), "Performance Analysis");
        AnalysisActivity empty = TestViews.next(home, AnalysisActivity.class);
        // With no saved results, the empty-state box is shown instead of charts.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_box).getVisibility());

        ObjectiveExamTest.takeExam(); // English 1/3, Mathematics 0/3
        // Home is started again so the analysis screen reads the result just saved.
        home = TestViews.startHome();
        clickText(home.getWindow().getDecorView(), "Performance Analysis");
        AnalysisActivity analysis = TestViews.next(home, AnalysisActivity.class);
        assertEquals(View.GONE, analysis.findViewById(R.id.empty_box).getVisibility());
        LinearLayout charts = analysis.findViewById(R.id.chart_list_layout);
        // Child 1 is the per-subject chart, with one bar per subject as a percentage: English 1/3
        // gives 33.3 and Mathematics 0/3 gives 0.
        BarChart perSubject = (BarChart) charts.getChildAt(1);
        List<BarEntry> bars = perSubject.getData().getDataSets().get(0).getEntries();
        assertEquals(2, bars.size());
        assertEquals(33.3, bars.get(0).getY(), 0.01);
        assertEquals(0, bars.get(1).getY(), 0.01);
    }

    @Test
    public void searchFindsQuestionsHoldingEveryWordTyped() {
        StartActivity home = TestViews.startHome();
        clickText(home.getWindow().getDecorView(), "Search Questions");
        QuestionSearchActivity search = TestViews.next(home, QuestionSearchActivity.class);
        TextView count = search.findViewById(R.id.result_count_box);
        EditText box = search.findViewById(R.id.search_box);
        // A query of only whitespace runs no search and leaves the count blank.
        box.setText("   ");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("", count.getText().toString());

        // Upper and lower case match alike and word order does not matter, but every word must
        // appear, so "MEANING nearest" matches two questions.
        box.setText("MEANING nearest");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("2 questions found", count.getText().toString());
        ListView list = search.findViewById(R.id.result_list);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Use of English (ENG\\2019\\1)\nChoose the option nearest"));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("Use of English (ENG\\2020\\3)"));

        // The dialog for a hit shows its options, the answer and the explanation.
        list.performItemClick(null, 0, 0);
        String shown = dialogHtml();
        assertTrue(shown, shown.contains("<h3>B</h3>huge"));
        assertTrue(shown.contains("ANSWER: B"));
        assertTrue(shown.contains("<i>Enormous</i> means very large"));
        ShadowDialog.getLatestDialog().dismiss();

        // Only question text is searched, so a word that appears only in an option finds nothing.
        box.setText("huge"); // an option's word, not the question's
        search.findViewById(R.id.search_button).performClick();
        assertEquals("0 questions found", count.getText().toString());
        // Both words must appear in one question; only one Mathematics question holds them.
        box.setText("shape figure");
        search.findViewById(R.id.search_button).performClick();
        assertEquals("1 questions found", count.getText().toString());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Mathematics (MTH\\2019\\2)"));
    }
}
