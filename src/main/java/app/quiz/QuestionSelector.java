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
    boolean shuffleOptions, groupShuffle, randomize;

    public QuestionSelector(Subject subject, boolean shuffleOptions, boolean groupShuffle, boolean randomize) {
        this.subject = subject;
        this.shuffleOptions = shuffleOptions;
        this.groupShuffle = groupShuffle;
        this.randomize = randomize;
    }

    /**
     * randomize takes precedence over groupShuffle, which keeps the questions of a group together
     * and shuffles the order of the groups.
     */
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
        } else if (groupShuffle) {
            List<String> groups = new ArrayList<>();
            for (int i = 0; i < total; i++) {
                String group = Utils.getAttribute2((Element) elements.item(i), "grp").trim();
                if (!groups.contains(group)) groups.add(group);
            }
            String[] groupOrder = groups.toArray(new String[groups.size()]);
            Utils.shuffle(groupOrder, 0);
            for (String group : groupOrder) {
                for (int i = 0; i < total && chosen.size() < count; i++) {
                    Element element = (Element) elements.item(i);
                    if (Utils.getAttribute2(element, "grp").trim().equals(group)) chosen.add(element);
                }
            }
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
