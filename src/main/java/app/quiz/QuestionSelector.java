package app.quiz;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quiz.model.Question;
import quiz.model.Subject;

/**
 * Picks the questions of a chat quiz from the subject's selected subset: at most the subject's
 * count, taken at random or in document order, with the options shuffled on request.
 */
public class QuestionSelector {
    Subject subject;
    boolean shuffleOptions, randomize;

    // The chat quiz keeps no groups, so groupShuffle is not used.
    public QuestionSelector(Subject subject, boolean shuffleOptions, boolean groupShuffle, boolean randomize) {
        this.subject = subject;
        this.shuffleOptions = shuffleOptions;
        this.randomize = randomize;
    }

    public List<Question> getQuestions() {
        Element root = subject.loadElement();
        NodeList elements = root.getElementsByTagName("queset");
        int total = elements.getLength();
        int count = Math.min(subject.getCount(), total);
        List<Element> chosen = new ArrayList<>();

        if (randomize && total > 0) {
            Integer[] order = CommonUtils.intsToIntegers(Utils.range(0, total - 1, 1));
            Utils.shuffle(order, 0);
            for (int i = 0; i < count; i++) chosen.add((Element) elements.item(order[i]));
        } else {
            for (int i = 0; i < count; i++) chosen.add((Element) elements.item(i));
        }

        List<Question> questions = new ArrayList<>();
        for (Element element : chosen) {
            questions.add(new Question(element, true, shuffleOptions, subject.getImagesPath(), subject.getSelectedSubset()));
        }
        return questions;
    }
}
