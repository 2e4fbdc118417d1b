/*
 * Drives two reading flows from the home screen under Robolectric. A tap opens a list activity,
 * and an item click starts a content activity, which TestViews.next builds from the intent the
 * earlier activity started last. Each test then checks the action bar, the shown text and a usage
 * counter. Each step depends on the previous activity having started the next one.
 */
package com.gallatec.qualera;

import android.webkit.WebView;
import android.widget.ListView;

import com.gallatec.csnews.jamb.utme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportAndLiteratureTest {

    @Test
    public void userOpensAnExaminersReportAndReadsIt() {
        StartActivity home = TestViews.startHome();
        home.examinerView.performClick();
        ExaminerActivity reports = TestViews.next(home, ExaminerActivity.class);
        ListView list = reports.findViewById(R.id.examiner_report_list);
        assertEquals("Use of English (2019)", list.getAdapter().getItem(0));
        assertEquals("Mathematics (2020)", list.getAdapter().getItem(2));

        // Position 2 and id 2 pick the third entry, the one asserted above as the 2020 Mathematics
        // report. The name and the year are then expected as the action bar title and subtitle.
        list.performItemClick(null, 2, 2);
        ExaminerContentActivity report = TestViews.next(reports, ExaminerContentActivity.class);
        assertEquals("Mathematics", report.getSupportActionBar().getTitle());
        assertEquals("2020", report.getSupportActionBar().getSubtitle());
        WebView text = report.findViewById(R.id.examiner_report_box);
        // The report is checked through the HTML last passed to loadDataWithBaseURL, read from the
        // WebView's shadow.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("reverse the inequality sign"));
        // The count is read from a static map on the activity class and is expected to be one
        // after this single opening.
        assertEquals(1, (int) ExaminerContentActivity.getUsageCounts().get("usage_examiner_content"));
    }

    @Test
    public void userOpensALiteratureTextAndReadsItsSummary() {
        StartActivity home = TestViews.startHome();
        home.literatureView.performClick();
        LiteratureActivity texts = TestViews.next(home, LiteratureActivity.class);
        ListView list = texts.findViewById(R.id.literature_list);
        assertEquals("Julius Caesar - William Shakespeare", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        LiteratureContentActivity text = TestViews.next(texts, LiteratureContentActivity.class);
        assertEquals("Julius Caesar - William Shakespeare", text.getSupportActionBar().getTitle());
        // screenText joins every visible, non-empty TextView of the window with newlines, so the
        // summary lines are found wherever they sit in the layout.
        String shown = TestViews.screenText(text);
        assertTrue(shown, shown.contains("stabbed in the Senate on the Ides of March"));
        assertTrue(shown.contains("Themes: ambition, honour"));
        assertEquals(1, (int) LiteratureActivity.getUsageCounts().get("usage_literature"));
    }
}
