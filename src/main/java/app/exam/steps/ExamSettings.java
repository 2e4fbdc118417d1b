package app.exam.steps;

import android.content.Context;

import app.steps.ObjectiveExam;
import app.steps.StepTracker;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import quiz.model.QuizContent;
import quiz.model.Subject;
import quiz.model.SubjectSet;

/**
 * The exam set-up held in AppState.examSettings while the user picks subjects and options: the
 * content package, the exam type, the chosen subjects and the time and shuffle options. It starts
 * with the package's defaults, and createSession turns it into a running exam.
 */
public class ExamSettings {
    public enum ExamMode {Practice, Study, Mock}

    // spinner items, in the order of ExamMode
    public static String[] examModes = new String[]{
            ExamMode.Practice.toString(), ExamMode.Study.toString(), ExamMode.Mock.toString()
    };

    public static final int OBJECTIVE = 1, THEORY = 2;

    public QuizContent content;
    public String name;
    public int examType;
    public SubjectSelection subjectSelection = new SubjectSelection();
    public String totalTime; // "HH:MM:SS"
    public boolean shuffleQuestions, shuffleOptions;
    public String userName = "";
    public String examMode;

    public ExamSettings(QuizContent content, int examType) {
        this.content = content;
        this.examType = examType;
        this.name = content.name;
        this.examMode = content.defaultExamMode;
        this.totalTime = CommonUtils.formatClock(CommonUtils.timeToSeconds(content.defaultExamTime));
        this.shuffleQuestions = content.defaultShuffleQuestion;
        this.shuffleOptions = content.defaultShuffleOption;
        // compulsory subjects are always in the selection
        for (Subject subject : getSubjectSet().subjects) {
            if (subject != null && subject.compulsory) {
                subjectSelection.select(subject, true);
            }
        }
    }

    public boolean hasExamType() {
        return examType > 0;
    }

    public SubjectSet getSubjectSet() {
        return examType == OBJECTIVE ? content.objectiveSet : content.theorySet;
    }

    /**
     * An unknown mode name selects the first mode.
     */
    public int getExamModeIndex() {
        return Math.max(0, Utils.indexOf(examModes, examMode));
    }

    /**
     * Loads one paper per selected subject, in the order of the subject list, with its subset,
     * question count and images folder, the way SubjectSet.buildPaper does for a mock paper.
     * Returns null, after telling the user why, when a paper cannot be loaded or has no question.
     */
    public ExamSession createSession(Context context) {
        List<Subject> subjects = subjectSelection.getSubjects(getSubjectSet());
        int n = subjects.size();
        Element[] papers = new Element[n];
        Integer[] counts = new Integer[n];
        String[] paths = new String[n];
        boolean[] randomize = new boolean[n];
        List<String> topics = new ArrayList<String>();
        List<String[]> topicColumns = new ArrayList<String[]>();
        // not activated, a subject gives at most the free questions, in their order
        boolean activated = AppConfig.isActivated();
        try {
            for (int i = 0; i < n; i++) {
                Subject subject = subjects.get(i);
                papers[i] = subject.loadElement();
                counts[i] = activated ? subject.getCount() : Math.min(subject.getCount(), AppState.getMaxAttempts());
                paths[i] = subject.getImagesPath();
                randomize[i] = activated && subject.isRandom();
                topics.add(null);
                topicColumns.add(null);
            }
        } catch (Exception e) {
            Utils.showAlert(context, context.getString(R.string.paper_not_loaded), context.getString(R.string.oops));
            return null;
        }

        ExamMode mode = ExamMode.values()[getExamModeIndex()];
        // Study has no time limit
        int duration = mode == ExamMode.Study ? 0 : CommonUtils.timeToSeconds(totalTime);
        ExamSession session;
        if (examType == OBJECTIVE) {
            ObjectiveExam exam = new ObjectiveExam(papers, counts, paths, activated && shuffleQuestions,
                    activated && shuffleOptions, mode, topics, randomize);
            if (exam.hasError) {
                Utils.showAlert(context, exam.message, context.getString(R.string.oops));
                return null;
            }
            exam.activated = activated;
            exam.count = AppState.getMaxAttempts();
            session = new ExamSession(name, duration, exam, null, mode);
        } else {
            StepTracker tracker = new StepTracker(papers, counts, paths, mode, topicColumns);
            if (tracker.stopped) {
                Utils.showAlert(context, context.getString(R.string.no_question_found), context.getString(R.string.oops));
                return null;
            }
            tracker.unlocked = activated;
            tracker.attempts = AppState.getMaxAttempts();
            session = new ExamSession(name, duration, null, tracker, mode);
        }
        session.userName = userName;
        return session;
    }

    /**
     * The subjects ticked on the subject list.
     */
    public static class SubjectSelection {
        private Set<Subject> selected = new LinkedHashSet<Subject>();

        public void select(Subject subject, boolean state) {
            if (state) selected.add(subject);
            else selected.remove(subject);
        }

        public boolean isSelected(Subject subject) {
            return selected.contains(subject);
        }

        public boolean hasSelection() {
            return selected.size() > 0;
        }

        /**
         * The selected subjects in the order of the set's list.
         */
        public List<Subject> getSubjects(SubjectSet set) {
            List<Subject> list = new ArrayList<Subject>();
            for (Subject subject : set.subjects) {
                if (selected.contains(subject)) list.add(subject);
            }
            return list;
        }
    }
}
