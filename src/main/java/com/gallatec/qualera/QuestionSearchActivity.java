package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.exam.steps.ChartViews;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.AppState;
import com.qualera.gen.Utils;
import com.qualera.gen.WorkingsRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quiz.model.Question;
import quiz.model.QuizCatalog;
import quiz.model.QuizContent;
import quiz.model.Subject;
import quiz.model.SubjectSet;

/**
 * Finds the objective questions that hold every word typed, in all subsets of every content
 * package. A found question opens with its answer; the found questions of the first package can
 * be practised as a mock paper.
 */
public class QuestionSearchActivity extends AppCompatActivity {

    private static String usageKey = "usage_question_search";
    private static final int SECONDS_PER_QUESTION = 60;

    private EditText searchBox;
    private TextView countText;
    private ListView resultList;
    private Button practiceButton;
    private final List<Found> found = new ArrayList<>();

    /** One question found, with the set and subject it came from. */
    static class Found {
        SubjectSet set;
        String subject;
        Question question;
    }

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

    private static boolean matches(Element element, String[] words) {
        String text = WorkingsRenderer.toPlainText(element.getTextContent()).toLowerCase();
        for (String word : words) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    /**
     * Reads every subset file of every objective subject; a file that cannot be read is skipped.
     */
    private static List<Found> search(String query) {
        String[] words = query.toLowerCase().trim().split("\\s+");
        List<Found> list = new ArrayList<>();
        for (QuizContent content : QuizCatalog.getInstance().getContents()) {
            if (!content.hasObjective()) continue;
            for (Subject subject : content.objectiveSet.subjects) {
                if (subject == null) continue;
                for (String subset : subject.subsetNames) {
                    if ("RANDOM".equals(subset) || "ALL".equals(subset)) continue;
                    NodeList elements;
                    try {
                        elements = subject.loadQuestionXml(subset).getElementsByTagName("queset");
                    } catch (Exception e) {
                        continue;
                    }
                    for (int i = 0; i < elements.getLength(); i++) {
                        Element element = (Element) elements.item(i);
                        if (matches(element, words)) {
                            Found item = new Found();
                            item.set = content.objectiveSet;
                            item.subject = subject.name;
                            item.question = new Question(element, true, false, subject.getImagesPath(), subset);
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    private void showFound(List<Found> list) {
        found.clear();
        found.addAll(list);
        List<String> rows = new ArrayList<>();
        for (Found item : found) {
            String text = WorkingsRenderer.toPlainText(item.question.text);
            rows.add(item.subject + " (" + item.question.id + ")\n"
                    + (text.length() > 120 ? text.substring(0, 120) + "..." : text));
        }
        resultList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        countText.setText(getString(R.string.questions_found, found.size()));
        practiceButton.setVisibility(found.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void startSearch() {
        final String query = searchBox.getText().toString();
        if (query.trim().length() == 0) {
            return;
        }
        countText.setText(R.string.searching);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Found> list = search(query);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFound(list);
                    }
                });
            }
        }).start();
    }

    private void showQuestion(Found item) {
        WebView webView = new WebView(this);
        Utils.loadHtml(webView, item.question.toHtml());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(item.subject);
        builder.setView(webView);
        builder.setPositiveButton(R.string.close, null);
        builder.show();
    }

    /**
     * Builds a mock paper of the questions found in the first package's set, grouped by subject.
     */
    private void practice() {
        SubjectSet set = found.get(0).set;
        Map<String, List<String>> data = new LinkedHashMap<>();
        for (Found item : found) {
            if (item.set != set) continue;
            if (!data.containsKey(item.subject)) {
                data.put(item.subject, new ArrayList<String>());
            }
            data.get(item.subject).add(item.question.id);
        }
        ChartViews session;
        try {
            int count = 0;
            for (List<String> ids : data.values()) count += ids.size();
            session = set.buildPaper(data, getString(R.string.search_title) + ": " + searchBox.getText(),
                    count * SECONDS_PER_QUESTION, null);
        } catch (Exception e) {
            Utils.showAlert(this, getString(R.string.paper_not_loaded), getString(R.string.oops));
            return;
        }
        session.userName = AppConfig.searchHistory.size() > 0 ? AppConfig.searchHistory.get(0) : "";
        AppState.secondaryAd = session;
        AppState.clearCache();
        startActivity(new Intent(this, ExamActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_search);
        setupToolbar(getString(R.string.search_title));
        searchBox = (EditText) findViewById(R.id.search_box);
        countText = (TextView) findViewById(R.id.result_count_box);
        resultList = (ListView) findViewById(R.id.result_list);
        practiceButton = (Button) findViewById(R.id.practice_button);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showQuestion(found.get(position));
            }
        });
        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                practice();
            }
        });
        markUsage();
    }
}
