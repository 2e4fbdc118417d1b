/*
 * Shows the result of the exam session held in AppState and records it once. onCreate gathers
 * per-subject totals and per-topic breakdowns, sums them into an overall score and maximum, and
 * renders everything as HTML in a WebView. Totals come from the objective exam's question sets in
 * question mode, and from the step tracker otherwise. collectTotals, getRemark, buildHtml and
 * onCreate all read the same six-slot array layout, so its slot order must stay in step across
 * them. The session's resultSaved flag keeps the result history and the best score from being
 * written again when the screen is shown anew for the same session.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import app.exam.steps.ExamSession;
import app.exam.steps.ExamSettings;
import app.exam.steps.StepItem;
import app.steps.QuestionSet;
import app.steps.Step;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import org.jsoup.nodes.CDataNode;
import org.jsoup.nodes.Element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of the submitted session in AppState.examSession: total score, time and remark, then
 * each subject with its counts and topics. The first showing saves it to the result history and
 * the best score.
 */
public class ExamResultActivity extends AppCompatActivity {

    /**
     * Preference key under which AppPreferences counts this screen's openings. markUsage adds one
     * each time onCreate gets past the missing-session check.
     */
    private static String usageKey = "usage_examresult";

    private ExamSession session;

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * Per subject: {score, max score, correct, answered, visited, item count}.
     */
    private LinkedHashMap<String, Double[]> collectTotals() {
        // Insertion order is kept, so subjects appear in the HTML in question-set or tracker-key
        // order.
        LinkedHashMap<String, Double[]> totals = new LinkedHashMap<>();
        if (session.isQuestionMode()) {
            for (QuestionSet qs : session.objectiveExam.getQuestionSets()) {
                totals.put(qs.subject, new Double[]{qs.getTotalScore(), qs.getMaxTotal(),
                        (double) qs.getCorrectCount(), (double) qs.getAnsweredCount(),
                        (double) qs.getVisitedCount(), (double) qs.getQuestionCount()});
            }
        } else {
            // In step mode, correct and visited are counted from the items here. The answered slot
            // is level times count, so a step at level 2 with 10 items reports 20.
            for (String key : session.stepTracker.keys) {
                Step step = session.stepTracker.getStep(key);
                double correct = 0, visited = 0;
                for (StepItem item : step.getItems()) {
                    if (item.isCorrect()) correct++;
                    // An item counts as seen once its viewCount is above zero, whether or not it
                    // was answered.
                    if (item.viewCount > 0) visited++;
                }
                totals.put(key, new Double[]{step.getScore(), step.getTotal(), correct,
                        step.getLevel() * step.getCount(), visited, (double) step.getCount()});
            }
        }
        return totals;
    }

    /**
     * Per subject, each topic with {score, max score, item count}.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Double[]>> collectTopics() {
        // The tracker's map is returned as it is, so its arrays must follow the same {score, max,
        // count} layout that buildHtml reads.
        if (session.isStepMode()) {
            return session.stepTracker.getStepMap();
        }
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> topics = new LinkedHashMap<>();
        for (QuestionSet qs : session.objectiveExam.getQuestionSets()) {
            topics.put(qs.subject, qs.groupByTopic());
        }
        return topics;
    }

    /**
     * The remarks of the items, counted: correct, wrong and unattempted.
     */
    private String getRemark(LinkedHashMap<String, Double[]> totals) {
        // Sums the correct, answered and item-count slots over all subjects. Wrong is answered
        // minus correct, and unattempted is count minus answered. For example, 30 correct of 45
        // answered out of 60 gives 30, 15 and 15.
        double correct = 0, answered = 0, count = 0;
        for (Double[] t : totals.values()) {
            correct += t[2];
            answered += t[3];
            count += t[5];
        }
        return getString(R.string.result_remark, CommonUtils.formatDecimal(correct),
                CommonUtils.formatDecimal(answered - correct), CommonUtils.formatDecimal(count - answered));
    }

    /**
     * Rounds to one decimal place, so 37 out of 60 gives 61.666…, shown as 61.7%. A maximum of
     * zero or less shows 0% instead of dividing by zero.
     */
    private static String percentOf(double score, double max) {
        return CommonUtils.formatDecimal(CommonUtils.roundDecimal(max > 0 ? score * 100 / max : 0, 1)) + "%";
    }

    private String buildHtml(LinkedHashMap<String, Double[]> totals,
                             LinkedHashMap<String, LinkedHashMap<String, Double[]>> topics,
                             double score, double max) {
        StringBuilder html = new StringBuilder();
        // The header comes first: "score/max (percent)", the elapsed time in short form, and the
        // remark counts.
        html.append(AppConfig.buildScoreHtml(
                CommonUtils.formatDecimal(score) + "/" + CommonUtils.formatDecimal(max) + " (" + percentOf(score, max) + ")",
                CommonUtils.formatShortDuration(session.elapsed), getRemark(totals)));
        for (String subject : totals.keySet()) {
            Double[] t = totals.get(subject);
            html.append("<h3>").append(subject).append("</h3>");
            html.append(String.format("Score: %s/%s (%s)<br>Correct: %s | Answered: %s | Seen: %s of %s",
                    CommonUtils.formatDecimal(t[0]), CommonUtils.formatDecimal(t[1]), percentOf(t[0], t[1]),
                    CommonUtils.formatDecimal(t[2]), CommonUtils.formatDecimal(t[3]),
                    CommonUtils.formatDecimal(t[4]), CommonUtils.formatDecimal(t[5])));
            // A subject with no entry in topics, or with an empty one, gets no table, only its
            // summary line.
            LinkedHashMap<String, Double[]> subjectTopics = topics.get(subject);
            if (subjectTopics != null && subjectTopics.size() > 0) {
                html.append("<table width='100%'><tr><th align='left'>Topic</th><th>Score</th><th>Questions</th></tr>");
                for (String topic : subjectTopics.keySet()) {
                    Double[] v = subjectTopics.get(topic);
                    // A topic with an empty name is shown as "-" so that its row is not blank.
                    html.append(String.format("<tr><td>%s</td><td align='center'>%s/%s</td><td align='center'>%s</td></tr>",
                            topic.length() > 0 ? topic : "-", CommonUtils.formatDecimal(v[0]),
                            CommonUtils.formatDecimal(v[1]), CommonUtils.formatDecimal(v[2])));
                }
                html.append("</table>");
            }
        }
        return html.toString();
    }

    /**
     * The result entry of the history file; data holds the topics per subject as JSON.
     */
    private String buildResultXml(String html, LinkedHashMap<String, LinkedHashMap<String, Double[]>> topics,
                                  double score, double max) {
        // Builds a "res" element with attributes for the time saved in epoch milliseconds, the
        // user, the title, the mode, the score, the maximum and the elapsed time. The rendered
        // HTML goes in an "item" CDATA child, and outerHtml serializes the whole element.
        Element result = new Element("res");
        result.attr("date", String.valueOf(System.currentTimeMillis()));
        result.attr("user", session.userName);
        result.attr("title", session.title);
        result.attr("mode", session.mode.toString());
        result.attr("score", String.valueOf(score));
        result.attr("max", String.valueOf(max));
        result.attr("time", String.valueOf(session.elapsed));
        result.appendElement("item").appendChild(new CDataNode(html));
        result.appendElement("data").appendChild(new CDataNode(AppConfig.gson.toJson(topics)));
        return result.outerHtml();
    }

    private void saveResult(String html, LinkedHashMap<String, LinkedHashMap<String, Double[]>> topics,
                            double score, double max) {
        // The flag is set before writing, so showing the same session again skips saving even if
        // adding the result throws.
        session.resultSaved = true;
        AppConfig.addResult(this, buildResultXml(html, topics, score, max));
        // study sessions show every answer, so they do not count as a best score
        if (session.mode != ExamSettings.ExamMode.Study && max > 0) {
            AppPreferences prefs = AppPreferences.getInstance();
            // The best score is compared as a percentage rounded to one decimal, together with the
            // elapsed time. The user name is stored only when updateBestScore reports a new best.
            // The max > 0 check keeps the division from running on zero.
            if (prefs.updateBestScore((float) CommonUtils.roundDecimal(score * 100 / max, 1), session.elapsed)) {
                prefs.setBestUser(session.userName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is read until the session is known to exist, so every later step can use it
        // without checks.
        session = AppState.examSession;
        // The session lives only in AppState, so a restarted process has none to show.
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_exam_result);
        Utils.setupToolbar(this, getString(R.string.exam_result_title), session.title);

        LinkedHashMap<String, Double[]> totals = collectTotals();
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> topics = collectTopics();
        // The overall figures are sums over subjects, not an average of percentages: 30/40 and
        // 20/40 give 50/80, which is 62.5%.
        double score = 0, max = 0;
        for (Double[] t : totals.values()) {
            score += t[0];
            max += t[1];
        }
        String html = buildHtml(totals, topics, score, max);
        Utils.loadHtml((WebView) findViewById(R.id.result_box), html);

        // Saves only the first time the result is shown, so recreating the screen does not add a
        // second history entry.
        if (!session.resultSaved) {
            saveResult(html, topics, score, max);
        }

        findViewById(R.id.review_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only closes this screen, returning to whichever one started it.
                finish();
            }
        });
        markUsage();
    }
}
