/*
 * Shows a contestant registration form filled from the shared ChallengeData, checks it, writes the
 * answers back, saves the profile and posts it to the challenge server. onAttach must run before
 * onCreateView, because onCreateView prefills every box from the challenge object that onAttach
 * gets from the host. Each spinner's first entry is a prompt, so chosen() turns an untouched
 * spinner into an empty string, and validate() rejects that. register() validates before it
 * changes anything, then saves and sends. Both network callbacks call done(), which shows the
 * button again only while the view still exists.
 */
package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ChallengeDataProvider;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the contestant's details and subjects, saves them as the challenge profile and sends them
 * to the challenge server. The compulsory subjects fill the first slots and can't be changed.
 */
public class RegisterFragment extends Fragment {
    /**
     * Shared with the host: onAttach sets it, onCreateView reads it and register writes the form's
     * answers into it.
     */
    ChallengeData challenge;

    EditText nameBox, phoneBox;
    Spinner networkBox, stateBox, genderBox;
    /**
     * Holds one spinner per subject slot, in slot order, so spinner i gives subjects[i] in
     * register.
     */
    List<Spinner> subjectBoxes = new ArrayList<>();
    ProgressBar progressBar;
    Button registerButton;

    /**
     * The first item of every choice list is its prompt, so position 0 means nothing chosen.
     */
    private Spinner bindChoices(Spinner box, String prompt, List<String> items, String selected){
        List<String> choices = new ArrayList<>();
        choices.add(prompt);
        choices.addAll(items);
        box.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, choices));
        // indexOf gives -1 for a value that isn't listed, and 0 only if it equals the prompt; both
        // cases select the prompt. For example, with items [A, B] and selected "B", choices are
        // [prompt, A, B] and index 2 is selected.
        int index = choices.indexOf(selected);
        box.setSelection(index > 0 ? index : 0);
        return box;
    }

    private String chosen(Spinner box){
        // Position 0 is the prompt, so nothing picked comes back as "", which validate reports as
        // missing.
        return box.getSelectedItemPosition() > 0 ? box.getSelectedItem().toString() : "";
    }

    private void bindSubjects(LinearLayout container){
        String prompt = getString(R.string.challenge_select_subject);
        // Slots below comSubjects.size() are compulsory. For example, with noSubjects 4 and
        // comSubjects [English], slot 0 is a locked English and slots 1 to 3 offer the full
        // subject list.
        for(int i = 0; i < challenge.noSubjects; i++){
            Spinner box = new Spinner(getContext());
            if(i < challenge.comSubjects.size()){
                // A compulsory slot offers only its own subject.
                List<String> only = new ArrayList<>();
                only.add(challenge.comSubjects.get(i));
                // Passing the subject as the selection makes bindChoices select index 1, so the
                // locked spinner never rests on the prompt.
                bindChoices(box, prompt, only, challenge.comSubjects.get(i));
                box.setEnabled(false);
            }else{
                // chosenSubjects can be shorter than noSubjects, for example before a first
                // registration; those slots then start at the prompt.
                String saved = i < challenge.chosenSubjects.length ? challenge.chosenSubjects[i] : "";
                bindChoices(box, prompt, challenge.subjects, saved);
            }
            subjectBoxes.add(box);
            container.addView(box);
        }
    }

    /**
     * Returns the first problem with the form, or null when it can be sent.
     */
    private String validate(String name, String phone, String network, String state, String gender, String[] subjects){
        if(name.length() == 0) return getString(R.string.challenge_name_required);
        if(!Utils.isPhoneNumber(phone)) return getString(R.string.challenge_phone_invalid);
        if(network.length() == 0) return getString(R.string.challenge_network_required);
        if(state.length() == 0) return getString(R.string.challenge_state_required);
        if(gender.length() == 0) return getString(R.string.challenge_gender_required);
        // Compulsory subjects are in the array too, so picking one of them again in a free slot is
        // reported as repeated. For example, [English, Physics, Physics] returns the repeated
        // message for Physics.
        List<String> seen = new ArrayList<>();
        for(String subject : subjects){
            if(subject.length() == 0) return getString(R.string.challenge_subjects_required);
            if(seen.contains(subject)) return String.format(getString(R.string.challenge_subject_repeated), subject);
            seen.add(subject);
        }
        return null;
    }

    private void register(){
        String name = nameBox.getText().toString().trim();
        String phone = phoneBox.getText().toString().trim();
        // The array takes its length from the spinners built in bindSubjects, so it always has
        // noSubjects entries.
        String[] subjects = new String[subjectBoxes.size()];
        for(int i = 0; i < subjects.length; i++){
            subjects[i] = chosen(subjectBoxes.get(i));
        }

        // Validation runs before any field of challenge is written, so rejected input leaves the
        // saved profile as it was.
        String problem = validate(name, phone, chosen(networkBox), chosen(stateBox), chosen(genderBox), subjects);
        if(problem != null){
            Toast.makeText(getContext(), problem, Toast.LENGTH_LONG).show();
            return;
        }
        challenge.name = name;
        challenge.phone = phone;
        challenge.network = chosen(networkBox);
        challenge.state = chosen(stateBox);
        challenge.gender = chosen(genderBox);
        challenge.chosenSubjects = subjects;
        // The profile is saved before the request, so it is kept even when sending fails.
        challenge.saveProfile();

        // The profile goes out as it is saved: subjects as one JSON array string.
        Map<String, String> params = FeedbackDialogs.buildParams("challenge_register");
        params.putAll(challenge.toProfileMap());

        // The callbacks use the application context, so their toasts can still show after the
        // fragment has lost its view.
        final Context context = getContext().getApplicationContext();
        progressBar.setVisibility(View.VISIBLE);
        // The button stays disabled until a callback runs done(), which blocks a second submission
        // while one is in flight.
        registerButton.setEnabled(false);
        UrlUtils.request(context, Request.Method.POST, context.getString(R.string.mobile_query_url), params, new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                done();
                // Expects a JSON object and shows its "message" field.
                Map<String, String> map = AppConfig.gson.fromJson(response, new HashMap<String, String>().getClass());
                Toast.makeText(context, map.get("message"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error) {
                done();
                Toast.makeText(context, R.string.challenge_network_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void done(){
        // The view may be destroyed before the response arrives; the old progress bar and button
        // are then left alone.
        if(getView() == null) return;
        progressBar.setVisibility(View.GONE);
        registerButton.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_register, container, false);
        nameBox = v.findViewById(R.id.challenge_name_box);
        phoneBox = v.findViewById(R.id.challenge_phone_box);
        networkBox = v.findViewById(R.id.challenge_network_box);
        stateBox = v.findViewById(R.id.challenge_state_box);
        genderBox = v.findViewById(R.id.challenge_gender_box);
        progressBar = v.findViewById(R.id.progress_bar);
        registerButton = v.findViewById(R.id.challenge_register_btn);

        nameBox.setText(challenge.name);
        phoneBox.setText(challenge.phone);
        bindChoices(networkBox, getString(R.string.challenge_select_network), CommonUtils.arrayToList(getResources().getStringArray(R.array.challenge_networks)), challenge.network);
        bindChoices(stateBox, getString(R.string.challenge_select_state), CommonUtils.arrayToList(Utils.getStates()), challenge.state);
        bindChoices(genderBox, getString(R.string.challenge_select_gender), CommonUtils.arrayToList(getResources().getStringArray(R.array.challenge_genders)), challenge.gender);
        // The list is a field and survives view recreation, so without clearing it, old spinners
        // would stay in front of the new ones and register would read them.
        subjectBoxes.clear();
        bindSubjects((LinearLayout) v.findViewById(R.id.challenge_subject_container));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ChallengeDataProvider or this cast throws.
        challenge = ((ChallengeDataProvider)context).get();
    }
}
