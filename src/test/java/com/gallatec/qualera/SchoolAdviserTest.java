/*
 * Exercises the school adviser screen. A course typed into the search box is resolved to a known
 * course name, and the label reports how many schools offer it and the subject combination. The
 * list is filled with those schools, optionally narrowed by the ownership spinner, and clicking a
 * school opens a dialog with an applicant chart and a requirements page. openAdviser waits for the
 * activity's repository to be set before any search runs. The last test calls SchoolRepository and
 * School directly to check name correction and parsing.
 */
package com.gallatec.qualera;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.institution.School;
import app.institution.SchoolRepository;

import com.gallatec.csnews.jamb.utme.R;
import com.github.mikephil.charting.charts.PieChart;
import com.qualera.gen.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolAdviserTest {

    private static SchoolAdviserActivity openAdviser() {
        StartActivity home = TestViews.startHome();
        home.schoolAdviserView.performClick();
        SchoolAdviserActivity adviser = TestViews.next(home, SchoolAdviserActivity.class);
        // Idles the main looper and polls until the repository field is non-null, since searches
        // need it. waitFor fails the test after about 20 seconds.
        TestViews.waitFor(() -> adviser.repository != null);
        return adviser;
    }

    /**
     * Sets the course box, presses search and returns the label, whose text is the whole result
     * summary the tests compare.
     */
    private static String find(SchoolAdviserActivity adviser, String course) {
        ((AutoCompleteTextView) adviser.findViewById(R.id.school_course_box)).setText(course);
        adviser.findViewById(R.id.school_search_btn).performClick();
        return ((TextView) adviser.findViewById(R.id.school_course_label)).getText().toString();
    }

    /**
     * Depth-first search in child order: the view itself when it is of the type, otherwise the
     * first match among its descendants, or null when there is none. It is used to reach the chart
     * and the WebView inside the school dialog.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void userFindsAMisspeltCourseAndOpensASchoolOfferingIt() {
        SchoolAdviserActivity adviser = openAdviser();
        // The misspelt query is corrected before searching, and the search box is rewritten to the
        // corrected name, as the next assertion checks.
        assertEquals("Computer Science is offered by 3 schools\nSubject combination: Mathematics, Physics, Chemistry",
                find(adviser, "Computer Sceince"));
        assertEquals("Computer Science", ((TextView) adviser.findViewById(R.id.school_course_box)).getText().toString());
        ListView schools = adviser.findViewById(R.id.school_list);
        assertEquals("Lagos State University (LASU)", schools.getAdapter().getItem(1));

        // Clicking the second school opens a dialog, and its decor view is searched for text, the
        // chart and the WebView.
        schools.performItemClick(null, 1, 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(TestViews.text(dialog).contains("Computer Science - LASU\nNumber of Computer Science applicant to the Lagos State University"));
        PieChart chart = first(dialog, PieChart.class);
        // Entry 0 of the pie data set carries the choice and a comma-grouped applicant count as
        // its label.
        assertEquals("1st Choice - 3,100", chart.getData().getDataSet().getEntries().get(0).getLabel());
        // not activated: the requirements give way to the activation notice
        String page = shadowOf(first(dialog, WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("You need to activate this app to view requirement."));
        assertTrue(!page.contains("Credit in Further Mathematics"));
    }

    @Test
    public void aCourseTypedInLowerCaseIsShownUnderItsOwnName() {
        SchoolAdviserActivity adviser = openAdviser();
        assertEquals("Law is offered by 1 school\nSubject combination: Literature in English, Government, Economics",
                find(adviser, "law"));
        assertEquals("Law", ((TextView) adviser.findViewById(R.id.school_course_box)).getText().toString());
    }

    @Test
    public void ownershipNarrowsTheSchoolsAndAnUnknownCourseIsNotFound() {
        SchoolAdviserActivity adviser = openAdviser();
        ((Spinner) adviser.findViewById(R.id.school_ownership_box)).setSelection(2);
        // With spinner position 2, one school remains. Position 1 then lists a different school
        // first, so each search rebuilds the list from the current selection.
        assertTrue(find(adviser, "computer science").startsWith("Computer Science is offered by 1 school"));
        assertEquals("Lagos State University (LASU)", ((ListView) adviser.findViewById(R.id.school_list)).getAdapter().getItem(0));
        ((Spinner) adviser.findViewById(R.id.school_ownership_box)).setSelection(1);
        find(adviser, "computer science");
        assertEquals("University of Lagos (UNILAG)", ((ListView) adviser.findViewById(R.id.school_list)).getAdapter().getItem(0));

        // An unknown course yields the "No school offers" label and an empty list, so the previous
        // search's schools are cleared.
        assertEquals("No school offers Zoology.", find(adviser, "Zoology"));
        assertEquals(0, ((ListView) adviser.findViewById(R.id.school_list)).getAdapter().getCount());
    }

    @Test
    public void repositoryCorrectsByEditDistanceAndALoadFailsOnABadNumber() {
        // startHome runs first, reloading the app config, before the repository is built directly
        // without the screen.
        TestViews.startHome();
        SchoolRepository degree = new SchoolRepository(SchoolRepository.InstitutionType.Degree);
        // The hyphenated name maps to the known name and a one-letter slip is corrected. An exact
        // "law" comes back unchanged here, while the screen shows "Law" for the same input.
        assertEquals("Computer Science", degree.resolveCourseName("computer-science"));
        assertEquals("Accounting", degree.resolveCourseName("Acounting"));
        assertEquals("law", degree.resolveCourseName("law"));
        // one edit on a three-letter name is not less than half its length
        assertEquals("Lw", degree.resolveCourseName("Lw"));

        // The only non-numeric attribute value is t='high', so building a School from this element
        // throws NumberFormatException.
        String xml = "<sch n='X'><cs n='Y' t='high' c1='1' c2='1' c3='1' c4='1'><us/><ur/><dr/><uc/><dc/></cs></sch>";
        assertThrows(NumberFormatException.class, () -> new School(Utils.parseXml(xml).getDocumentElement()));
    }
}
