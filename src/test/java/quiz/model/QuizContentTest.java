/*
 * Robolectric tests that take the first quiz package from QuizCatalog and check how it is read.
 * They cover its name, icon asset and subjects, the subset choices of a subject and which
 * questions each choice loads, theory answers, image paths in question text, topics parsed from a
 * subject XML string, and option shuffling. Each test that reads the catalog calls
 * TestViews.startHome() before QuizCatalog.getInstance(). One test checks the shared Utils helpers
 * on their own.
 */
package quiz.model;

import com.gallatec.qualera.TestViews;
import com.qualera.gen.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizContentTest {

    /**
     * Gathers the id attribute of every queset element under paper, in document order, so a test
     * can compare which questions a subset loaded with one array assertion.
     */
    private static String[] ids(Element paper) {
        NodeList list = paper.getElementsByTagName("queset");
        String[] ids = new String[list.getLength()];
        for (int i = 0; i < ids.length; i++) ids[i] = ((Element) list.item(i)).getAttribute("id");
        return ids;
    }

    @Test
    public void shippedPackageReadsAsTheParsersExpect() throws IOException {
        TestViews.startHome();
        QuizContent content = QuizCatalog.getInstance().first();
        assertEquals("UTME Sample", content.name);
        // Opening and closing the asset throws IOException if iconPath names no shipped asset,
        // which fails the test; the stream itself is not read.
        RuntimeEnvironment.getApplication().getAssets().open(content.iconPath).close();
        assertEquals(Arrays.asList("Use of English", "Mathematics"), content.getSubjectNames());

        // The lookup uses lower case and a trailing space, so getSubject is expected to find "Use
        // of English" regardless of case and that space.
        Subject english = content.objectiveSet.getSubject("use of english ");
        assertTrue(english.compulsory);
        assertFalse(content.objectiveSet.getSubject("Mathematics").compulsory);
        // The year subsets come first, then ALL and RANDOM, and with nothing chosen the first
        // year, 2019, is the selected subset.
        assertArrayEquals(new String[]{"2019", "2020", "ALL", "RANDOM"}, english.subsetNames);
        assertEquals("2019", english.getSelectedSubset());
        // The count is expected to be 5 while the 2019 subset loads three queset elements, so
        // getCount is not the number of loaded questions.
        assertEquals(5, english.getCount());
        assertArrayEquals(new String[]{"ENG\\2019\\1", "ENG\\2019\\2", "ENG\\2019\\3"}, ids(english.loadElement()));

        // ALL and RANDOM join the questions of every subset file
        String[] all = {"ENG\\2019\\1", "ENG\\2019\\2", "ENG\\2019\\3", "ENG\\2020\\1", "ENG\\2020\\2", "ENG\\2020\\3"};
        english.setSelectedSubset("ALL");
        assertArrayEquals(all, ids(english.loadElement()));
        english.setSelectedSubset("RANDOM");
        assertTrue(english.isRandom());
        assertArrayEquals(all, ids(english.loadElement()));
        // Clears the choice so the subject is not left on RANDOM.
        english.setSelectedSubset(null);

        Subject theory = content.theorySet.subjects[0];
        assertFalse(content.theorySet.isObjective());
        Question item = new Question((Element) theory.loadElement().getElementsByTagName("queset").item(0),
                false, false, theory.getImagesPath(), "2019");
        assertEquals("x = 4", item.answer);
        assertEquals("FINAL", item.group);
    }

    @Test
    public void sharedHelpersCountDownAndKeepTextPlain() {
        // range counts down and includes both ends: range(3, 1) gives 3, 2, 1 and range(1, 0)
        // gives 1, 0.
        assertArrayEquals(new int[]{3, 2, 1}, Utils.range(3, 1));
        assertArrayEquals(new int[]{1, 0}, Utils.range(1, 0));
        // The ampersand and angle bracket come back unchanged as text content, so createElement
        // stores the value as text and does not parse it as markup.
        assertEquals("Tom & Jerry <3", Utils.createElement("note", "Tom & Jerry <3").getTextContent());
        // "[PRICE]" matches "[price]" literally, brackets included, so the search string is not
        // read as a regular expression character class and case is ignored.
        assertEquals("Price: $5", Utils.replaceIgnoreCase("Price: [price]", "[PRICE]", "$5"));
    }

    @Test
    public void imagesPointIntoTheSubjectsShippedImagesFolder() throws IOException {
        TestViews.startHome();
        Subject maths = QuizCatalog.getInstance().first().objectiveSet.getSubject("Mathematics");
        Element element = (Element) maths.loadElement().getElementsByTagName("queset").item(1);
        // The fully qualified app.steps.Question is a different class from quiz.model.Question in
        // this package; the image src is expected to be rewritten under the subject's imgs folder.
        String text = new app.steps.Question(2, element, false, maths.getImagesPath()).text;
        assertTrue(text, text.contains("<img src=\"res/utme/obj/MTH/imgs/shape.png\"/>"));
        RuntimeEnvironment.getApplication().getAssets().open("res/utme/obj/MTH/imgs/shape.png").close();

        // an image with no source is left as it is
        element.getElementsByTagName("que").item(0).setTextContent("See <img src=\"\"/>");
        assertEquals("See <img src=\"\"/>", new app.steps.Question(2, element, false, maths.getImagesPath()).text);
    }

    @Test
    public void aSubjectKeepsTheTopicsItLists() {
        TestViews.startHome();
        String xml = "<subjects subjectcount='1' tabname='Objective' foldername='obj'><subject>"
                + "<name>Biology</name><subset>2019</subset><noque>10</noque><compulsary>false</compulsary>"
                + "<folder>BIO</folder><default ds='0' dq='0'/><id>3</id><revision>1</revision>"
                + "<topics>Cells,Ecology</topics></subject></subjects>";
        // The set is built from the XML string above instead of the shipped files, with the first
        // catalog package as its owner.
        SubjectSet set = new SubjectSet(xml, "res/utme", QuizCatalog.getInstance().first(), true, "");
        assertEquals(Arrays.asList("Cells", "Ecology"), set.subjects[0].getTopics());
    }

    @Test
    public void shuffledOptionsKeepTheAnswerWithItsOption() {
        TestViews.startHome();
        Subject english = QuizCatalog.getInstance().first().objectiveSet.getSubject("Use of English");
        Element element = (Element) english.loadElement().getElementsByTagName("queset").item(0);
        // Records whether any shuffle moved the correct answer away from option 2; if each shuffle
        // of four options places it evenly, staying at 2 all 20 times has a chance of (1/4)^20.
        boolean moved = false;
        for (int i = 0; i < 20; i++) {
            app.steps.Question question = new app.steps.Question(1, element, true, english.getImagesPath());
            // correctOption is 1-based, so the option text sits at index correctOption - 1.
            assertEquals("huge", question.options[question.correctOption - 1]);
            moved |= question.correctOption != 2;
            question.selectOption(question.correctOption);
            assertEquals(1.0, question.score, 0);
            // correctOption % 4 + 1 always picks another of the four options (4 gives 1, 1 gives
            // 2), and choosing it drops the score to 0, so a new selection replaces the earlier
            // one.
            question.selectOption(question.correctOption % 4 + 1);
            assertEquals(0.0, question.score, 0);
        }
        assertTrue(moved);
    }
}
