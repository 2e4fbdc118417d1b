package com.gallatec.qualera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exam.steps.ExamSettings;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.List;
import java.util.Map;

import quiz.model.QuizCatalog;
import quiz.model.QuizContent;

/**
 * Lists the content packages of the catalog with their Objective and Theory sets. Picking one puts
 * a new exam set-up in AppState.examSettings and opens SubjectActivity.
 */
public class SelectExamActivity extends AppCompatActivity {

    private static String usageKey = "usage_selectexam";

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    private void listContents() {
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.content_list_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<QuizContent> contents = QuizCatalog.getInstance().getContents();
        for (final QuizContent content : contents) {
            View row = inflater.inflate(R.layout.select_exam_item, listLayout, false);
            ImageView icon = (ImageView) row.findViewById(R.id.content_icon);
            Bitmap bitmap = content.iconPath.length() > 0 ? FileUtils.readAssetBitmap(this, content.iconPath) : null;
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            }
            ((TextView) row.findViewById(R.id.content_name)).setText(content.name);
            ((TextView) row.findViewById(R.id.content_subjects)).setText(
                    CommonUtils.joinList(content.getSubjectNames(), ", "));
            bindType((Button) row.findViewById(R.id.objective_button), content,
                    content.hasObjective(), ExamSettings.OBJECTIVE);
            bindType((Button) row.findViewById(R.id.theory_button), content,
                    content.hasTheory(), ExamSettings.THEORY);
            listLayout.addView(row);
        }
    }

    private void bindType(Button button, final QuizContent content, boolean available, final int examType) {
        button.setVisibility(available ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.examSettings = new ExamSettings(content, examType);
                startActivity(new Intent(SelectExamActivity.this, SubjectActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_exam);
        Utils.setupToolbar(this, getString(R.string.select_exam_title), null);
        listContents();
        markUsage();
    }
}
