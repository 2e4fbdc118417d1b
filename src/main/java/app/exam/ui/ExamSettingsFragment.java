/*
 * Builds the exam settings screen, which reads the shared settings object to set its starting
 * widget values and writes every later change straight back into it. setupViews does all the
 * wiring in a fixed order. It fills the user-name and mode spinners, the time picker and the
 * shuffle boxes from the settings, then attaches the listeners, and selects the saved mode last.
 * Because the starting values are set before the listeners exist, they are not written back.
 * Selecting the mode after its listener exists lets that listener set up the description text and
 * the time section. The add-user dialog stores a new name through AppConfig and reselects it in
 * the spinner.
 */
package app.exam.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.exam.steps.ExamSettings;
import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

/**
 * Edits the shared ExamSettings in AppState.examSettings. Each widget writes into that object as soon
 * as it changes, so there is no separate save step.
 */
public class ExamSettingsFragment extends Fragment {



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself; every widget is wired before the view is returned.
        View view = inflater.inflate(R.layout.fragment_exam_settings, container, false);
        setupViews(view);

        return view;
    }



    private void setupViews(View view) {
        // This is shared state, so changes made here are seen by anything that reads
        // AppState.examSettings later.
        final ExamSettings settings = AppState.examSettings;

        // The adapter is built from AppConfig.userNames, the same list that the selection listener
        // and the add-user dialog index into, so spinner positions match list positions.
        ArrayAdapter<String> userNameAdapter = Utils.createAdapter(view.getContext(), AppConfig.userNames);
        final Spinner userNameSpinner = (Spinner) view.findViewById(R.id.user_name_spinner);
        userNameSpinner.setAdapter(userNameAdapter);
        // The saved user name stays selected; a new set-up, with none yet, takes the first entry.
        userNameSpinner.setSelection(Math.max(0, AppConfig.userNames.indexOf(settings.userName)));
        ImageButton addUserButton = (ImageButton) view.findViewById(R.id.add_user_btn);



        // The mode spinner lists ExamSettings.examModes in array order, and its listener reads
        // that array by the selected position.
        ArrayAdapter<String> examModeAdapter = Utils.createAdapter(view.getContext(), ExamSettings.examModes);

        final TextView modeDescView = (TextView) view.findViewById(R.id.exam_mode_type_desc);
        final  Spinner examModeSpinner = (Spinner) view.findViewById(R.id.exam_mode_spinner);
        examModeSpinner.setAdapter(examModeAdapter);
        // timeLayer contains the time controls; the mode listener hides it for Study mode and
        // shows it for every other mode.
        final View timeLayer = view.findViewById(R.id.time_layer);


        final TimePicker totalTimePicker = (TimePicker) view.findViewById(R.id.total_time_picker);

        // In 24-hour view the picker gives hours 0 to 23 and minutes 0 to 59, so a total time set
        // here is at most 23:59.
        totalTimePicker.setIs24HourView(true);

        // Only hms[0] and hms[1] reach the picker. Any seconds in totalTime are not shown, and
        // they are dropped at the first change, because the listener writes whole minutes.
        int[] hms = CommonUtils.parseTimeToHms(settings.totalTime);

        // setHour and setMinute exist only from API 23, so older releases use setCurrentHour and
        // setCurrentMinute. No time listener is attached yet, so this does not write back.
        if(Build.VERSION.SDK_INT >= 23) {
            totalTimePicker.setHour(hms[0]);
            totalTimePicker.setMinute(hms[1]);
        }
        else {
            totalTimePicker.setCurrentHour(hms[0]);
            totalTimePicker.setCurrentMinute(hms[1]);
        }


        CheckBox shuffleQuestionBox = (CheckBox) view.findViewById(R.id.shuffle_question_box);
        CheckBox shuffleOptionsBox = (CheckBox) view.findViewById(R.id.shuffle_option_box);

        // The boxes are set before their listeners are attached, so these starting values are not
        // written back to the settings.
        shuffleQuestionBox.setChecked(settings.shuffleQuestions);
        shuffleOptionsBox.setChecked(settings.shuffleOptions);


        // A spinner reports its selection once it is laid out, so this listener also runs for the
        // starting selection. It writes that name into settings.userName, which is the first name
        // when none was saved.
        userNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes AppConfig.userNames directly, so the spinner's adapter must
                // always be built from that same list.
                settings.userName = AppConfig.userNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A valid name becomes the spinner's selection, and the listener above then copies it into
        // the settings.
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText nameBox = new EditText(getContext());
                String lowerCase = getString(R.string.letters);
                String upperCase = lowerCase.toUpperCase();
                String numbers = getString(R.string.digits);
                // The accepted characters are the letters resource in both cases plus the digits
                // resource; DigitsKeyListener blocks any other character as it is typed.
                String letters = lowerCase + upperCase + numbers;



                // The caps flag only asks the keyboard for capitals. The name is upper-cased again
                // on OK, so lower-case input is also stored in capitals.
                nameBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                nameBox.setKeyListener(DigitsKeyListener.getInstance(letters));
                // Together with minCount, this gives an accepted name length of 3 to 20
                // characters.
                nameBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

                final int minCount = 3;

                String minString = getString(R.string.min_user_name_size);
                // The {0} placeholder in the resource is replaced with minCount, so the hint shows
                // the number 3.
                String hint = minString.replace("{0}", String.valueOf(minCount));

                nameBox.setHint( hint);


                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.provide_user_name));
                builder.setView(nameBox);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Upper-casing comes first, so "ab" and "AB" both become "AB". At two
                        // characters either one gets the toast. The dialog still closes on OK, so
                        // the user must open it again.
                        String userName = nameBox.getText().toString().toUpperCase();
                        if(userName.length() < minCount) {
                            Toast.makeText(getContext(), getString(R.string.user_name_length_invalid), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AppConfig.addUserName(getContext(), userName);
                        // The adapter is rebuilt from the updated list and the name given is
                        // selected: a new one at the front, a known one where it stands.
                        ArrayAdapter<String> userNameAdapter = Utils.createAdapter(getContext(), AppConfig.userNames);
                        userNameSpinner.setAdapter(userNameAdapter);
                        userNameSpinner.setSelection(AppConfig.userNames.indexOf(userName));

                    }
                });
                // A null listener means Cancel only closes the dialog and stores nothing.
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();

            }
        });

        examModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes ExamSettings.examModes, which matches the adapter built from
                // that array.
                settings.examMode = ExamSettings.examModes[position];
                timeLayer.setVisibility(settings.examMode.equals(ExamSettings.ExamMode.Study.toString()) ? View.GONE : View.VISIBLE);

                // Any mode that is neither Practice nor Study falls through to the mock
                // description.
                if(settings.examMode.equals(ExamSettings.ExamMode.Practice.toString())) {
                    modeDescView.setText(R.string.practice_mode_desc);
                }else if(settings.examMode.equals(ExamSettings.ExamMode.Study.toString())) {
                    modeDescView.setText(R.string.study_mode_desc);
                }
                else {
                    modeDescView.setText(R.string.mock_mode_desc);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each tick is written into the settings at once, so the last state of the box is what
        // later readers see.
        shuffleQuestionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.shuffleQuestions = b;
            }
        });


        shuffleOptionsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.shuffleOptions = b;
            }
        });


        totalTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hours, int minutes) {
                // For 00:00 a toast is shown and totalTime keeps its previous value, even though
                // the picker still shows 00:00.
                if(hours + minutes == 0) {
                    Toast.makeText(timePicker.getContext(), getString(R.string.time_cant_be_zero), Toast.LENGTH_SHORT).show();
                    return;
                }
                // hours and minutes converted to seconds
                String clockTime = CommonUtils.formatClock((hours*60*60)+(minutes*60));
                settings.totalTime = clockTime;
            }
        });

        // This runs after the mode listener is attached, so that listener sets the description and
        // the time section's visibility for the starting mode. getExamModeIndex must return a
        // valid position in examModes.
        examModeSpinner.setSelection(settings.getExamModeIndex());
    }
}
