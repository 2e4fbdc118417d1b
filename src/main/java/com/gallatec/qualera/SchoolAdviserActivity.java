package com.gallatec.qualera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.institution.Course;
import app.institution.School;
import app.institution.SchoolRepository;
import app.steps.SettingsStore;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the schools of one institution type that offer a course. A misspelt course name is
 * corrected to the nearest known one, and a tapped school shows the course's applicants chart and
 * requirement page.
 */
public class SchoolAdviserActivity extends AppCompatActivity {

    private static String usageKey = "usage_school_adviser";

    SchoolRepository repository;
    LinkedHashMap<String, ArrayList<String>> subjectCombinations;
    List<School> schools = new ArrayList<>();
    String courseName = "";

    Spinner typeBox, ownershipBox;
    AutoCompleteTextView courseBox;
    TextView courseLabel;
    ListView schoolList;
    ProgressBar progressBar;

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * Parses one type's asset off the main thread, through the store the assistant reads too. A type whose file is missing or unreadable
     * gives null.
     */
    class RepositoryLoadTask extends AsyncTask<SchoolRepository.InstitutionType, Void, SchoolRepository> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected SchoolRepository doInBackground(SchoolRepository.InstitutionType... types) {
            try {
                return SettingsStore.getRepository(types[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SchoolRepository result) {
            progressBar.setVisibility(View.GONE);
            repository = result;
            schools.clear();
            bindSchools();
            courseLabel.setText("");
            if (result == null) {
                courseBox.setAdapter(null);
                Toast.makeText(SchoolAdviserActivity.this, R.string.school_data_not_available, Toast.LENGTH_LONG).show();
                return;
            }
            courseBox.setAdapter(new ArrayAdapter<>(SchoolAdviserActivity.this,
                    android.R.layout.simple_dropdown_item_1line, result.allCourseNames));
            // A course already typed is looked up again in the newly chosen type.
            if (courseBox.getText().toString().trim().length() > 0)
                findSchools();
        }
    }

    private void bindSchools() {
        List<String> names = new ArrayList<>();
        for (School school : schools) {
            names.add(school.name + " (" + school.abbreviation + ")");
        }
        schoolList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * The first ownership choice keeps every school, the others the federal or the state ones.
     */
    private List<School> filterByOwnership(List<School> found) {
        int choice = ownershipBox.getSelectedItemPosition();
        if (choice == 0)
            return found;
        List<School> kept = new ArrayList<>();
        for (School school : found) {
            if (choice == 1 ? school.isFederal() : school.isState())
                kept.add(school);
        }
        return kept;
    }

    private void findSchools() {
        String name = courseBox.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, R.string.school_type_course, Toast.LENGTH_LONG).show();
            return;
        }
        if (repository == null) {
            Toast.makeText(this, R.string.school_data_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        courseName = repository.resolveCourseName(name);
        schools = filterByOwnership(repository.findSchoolsOffering(courseName));
        bindSchools();

        if (schools.isEmpty()) {
            courseLabel.setText(String.format(getString(R.string.school_course_not_found), name));
            return;
        }
        // The course's own name, whatever the letter case typed, replaces what was typed.
        courseName = schools.get(0).findCourse(courseName).name;
        if (!courseName.equals(name))
            courseBox.setText(courseName, false);

        String label = String.format(getString(R.string.school_course_count),
                CommonUtils.formatWithCommas(schools.size()), courseName, Utils.pluralSuffix(schools.size()));
        if (subjectCombinations != null && subjectCombinations.containsKey(courseName))
            label += "\n" + String.format(getString(R.string.school_subject_combination),
                    CommonUtils.joinList(subjectCombinations.get(courseName), ", "));
        courseLabel.setText(label);
    }

    private void showCourse(School school) {
        final Course course = school.findCourse(courseName);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView applicants = new TextView(this);
        applicants.setText(course.getApplicantsLabel());
        int padding = CommonUtils.dpToPx(this, 16);
        applicants.setPadding(padding, padding, padding, 0);
        layout.addView(applicants);
        layout.addView(course.buildChoiceView(this));
        layout.addView(course.buildHtmlView(this));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(course.name + " - " + school.abbreviation);
        builder.setView(scrollView);
        builder.setNegativeButton(R.string.close, null);
        // The shared text is the plain requirement text, which holds only the activation notice
        // until the app is activated.
        builder.setPositiveButton(R.string.school_share, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                FeedbackDialogs.shareText(SchoolAdviserActivity.this, course.getRequirements(), course.getRequirementTitle());
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_adviser);
        Utils.setupToolbar(this, getString(R.string.school_finder_title), null);

        typeBox = (Spinner) findViewById(R.id.school_type_box);
        ownershipBox = (Spinner) findViewById(R.id.school_ownership_box);
        courseBox = (AutoCompleteTextView) findViewById(R.id.school_course_box);
        courseLabel = (TextView) findViewById(R.id.school_course_label);
        schoolList = (ListView) findViewById(R.id.school_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Button searchButton = (Button) findViewById(R.id.school_search_btn);

        subjectCombinations = SchoolRepository.loadSubjectCombinations();

        typeBox.setAdapter(Utils.createAdapter(this, SchoolRepository.categoryNames));
        typeBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SchoolRepository.InstitutionType type = SchoolRepository.typeFor(parent.getItemAtPosition(position).toString());
                new RepositoryLoadTask().execute(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ownershipBox.setAdapter(Utils.createAdapter(this, getResources().getStringArray(R.array.school_ownerships)));

        // A tap on the empty box lists every course to pick from.
        courseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courseBox.getAdapter() != null)
                    courseBox.showDropDown();
            }
        });
        courseBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                findSchools();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findSchools();
            }
        });
        schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCourse(schools.get(position));
            }
        });

        markUsage();
    }
}
