/*
 * Builds the subject page of the exam set-up with one row per non-null subject of the set held in
 * AppState.examSettings. buildRow wires a check box, a subset spinner and a count spinner for each
 * row. Their listeners write straight into the shared selection or into the Subject itself, so
 * there is no separate save step and a choice holds as soon as it is made. Both spinners open on
 * the subject's current subset and count.
 */
package app.exam.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.exam.steps.ExamSettings;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import quiz.model.Subject;

/**
 * The first page of the exam set-up: one row per subject of the chosen set, with a box to select
 * it and its subset and question count. Each row writes into AppState.examSettings at once;
 * compulsory subjects stay selected.
 */
public class SubjectListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_list, container, false);
        LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.subject_list_layout);
        // Null slots in the subject array are skipped, so they get no row.
        for (Subject subject : AppState.examSettings.getSubjectSet().subjects) {
            if (subject != null) {
                listLayout.addView(buildRow(inflater, listLayout, subject));
            }
        }
        return view;
    }

    private View buildRow(LayoutInflater inflater, ViewGroup parent, final Subject subject) {
        final ExamSettings settings = AppState.examSettings;
        // Inflated without attaching; onCreateView adds the returned row to the list itself.
        View row = inflater.inflate(R.layout.subject_list_item, parent, false);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.subject_check_box);
        final Spinner subsetSpinner = (Spinner) row.findViewById(R.id.subset_spinner);
        final Spinner countSpinner = (Spinner) row.findViewById(R.id.count_spinner);

        checkBox.setText(subject.name);
        // The box is checked before its listener is set, so this first setChecked does not call
        // select.
        checkBox.setChecked(settings.subjectSelection.isSelected(subject));
        // A compulsory subject's box is disabled, so it keeps the checked state it read from the
        // selection.
        checkBox.setEnabled(!subject.compulsory);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.subjectSelection.select(subject, b);
            }
        });

        subsetSpinner.setAdapter(Utils.createAdapter(parent.getContext(), subject.subsetNames));
        // The spinner lists subsetNames in array order, so a spinner position is also an index
        // into subsetNames.
        int subsetIndex = Utils.indexOf(subject.subsetNames, subject.getSelectedSubset());
        // A negative index, where the lookup finds no match, falls back to the first subset.
        subsetSpinner.setSelection(Math.max(0, subsetIndex));
        subsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                subject.setSelectedSubset(subject.subsetNames[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The labels are the counts as strings in array order, so a position maps back to
        // questionCounts[position].
        countSpinner.setAdapter(Utils.createAdapter(parent.getContext(), CommonUtils.intsToStrings(subject.questionCounts)));
        // The counts are boxed to Integers to look up the current count; with counts {20, 40, 60}
        // and a count of 40, the index is 1 and the spinner shows "40".
        int countIndex = Utils.indexOf(CommonUtils.intsToIntegers(subject.questionCounts), subject.getCount());
        countSpinner.setSelection(Math.max(0, countIndex));
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                subject.setSelectedCount(subject.questionCounts[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return row;
    }
}
