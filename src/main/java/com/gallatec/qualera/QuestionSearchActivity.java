package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;
import com.qualera.gen.WorkingsRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quiz.model.Question;
import quiz.model.QuizCatalog;
import quiz.model.QuizContent;
import quiz.model.Subject;

/**
 * Finds the objective questions whose text holds every word typed, in all subsets of every
 * content package. A found question opens with its answer.
 */
public class QuestionSearchActivity extends AppCompatActivity {

    private static String usageKey = "usage_question_search";

    private EditText searchBox;
    private TextView countText;
    private ListView resultList;
    private final List<Found> found = new ArrayList<>();

    /** One question found, with the subject it came from. */
    static class Found {
        String subject;
        Question question;
    }

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    private static boolean matches(Element element, String[] words) {
        String text = WorkingsRenderer.toPlainText(Utils.getElementText(element, "que")).toLowerCase();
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
    }

    private void startSearch() {
        String query = searchBox.getText().toString();
        if (query.trim().length() == 0) {
            return;
        }
        showFound(search(query));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_search);
        Utils.setupToolbar(this, getString(R.string.search_title), null);
        searchBox = (EditText) findViewById(R.id.search_box);
        countText = (TextView) findViewById(R.id.result_count_box);
        resultList = (ListView) findViewById(R.id.result_list);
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
        markUsage();
    }
}
