/*
 * Shows a dictionary lookup panel, either inside a given root view or in a freshly inflated
 * layout. The constructor binds the child views, starts loading the term list and wires the
 * buttons; the entry box gets its autocomplete terms only when the asynchronous load reports back.
 * Searching fills the title and definition labels, and reading aloud and sharing both work from
 * those labels, doing nothing while the title is still empty. The speech button's tag records
 * whether speech is playing, and showInDialog can move the same root view into an alert dialog.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.institution.SchoolRepository;
import app.steps.Dictionary;
import app.steps.SettingsStore;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.DictionaryActivity;

public class DictionaryView {
    Activity activity;
    ProgressBar progressBar;
    View rootView, searchButton, mainContainer;
    TextView termTitleLabel, definitionBox;
    ImageButton speechButton, shareButton;
    /**
     * Static, so each new instance replaces the context used by every instance, including for
     * adapters, toasts and speech.
     */
    static Context appContext;
    AutoCompleteTextView termEntryBox;

    public DictionaryView(Activity activity, View rootView ) {
        this.activity = activity;
        appContext = activity;
        //check if root is provided
        if (rootView != null) {
            this.rootView = rootView;
        } else {
            // Inflated without a parent, so it can later be attached by a caller or by
            // showInDialog.
            this.rootView = LayoutInflater.from(appContext).inflate(R.layout.dictionary, null);
        }
        //get reference to all views
        mainContainer = this.rootView.findViewById(R.id.dictionary_main_container);
        progressBar = this.rootView.findViewById(R.id.progress_bar);
        termEntryBox = this.rootView.findViewById(R.id.dictionary_term_entry_box);
        termTitleLabel = this.rootView.findViewById(R.id.dictionary_term_title_label);
        definitionBox = this.rootView.findViewById(R.id.dictionary_definition_box);
        speechButton = this.rootView.findViewById(R.id.dictionary_speech_btn);
        shareButton = this.rootView.findViewById(R.id.dictionary_share_btn);
        searchButton = this.rootView.findViewById(R.id.dictionary_search_btn);
        //load terms and add listeners
        loadDictionary();
        bindClickListeners();
        DictionaryActivity.recordUsage();
    }

    /**
     * The tag doubles as the speaking flag: a non-null tag means speech is playing, and
     * speakDefinition reads it to choose between stopping and starting.
     */
    private void setSpeechActive(boolean status){
        if(status){
            speechButton.setColorFilter(Color.parseColor("#ff6600"));
            speechButton.setTag(true);
        }else{
            speechButton.clearColorFilter();
            speechButton.setTag(null);
        }
    }
    private void bindClickListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { searchTerm(); }
        });
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakDefinition();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDefinition();
            }
        });
    }
    public void stopSpeaking(){
        CommonUtils.stopSpeaking();
    }

    public void onSearchResult(String term,String definition,boolean isSuccessful){

    }
    public void loadDictionary() {
        // Hidden until the load callback swaps it back in for the progress bar.
        mainContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The adapter takes its terms from SettingsStore.getDictionary() rather than from the
        // callback's argument; school data delivered to the same listener is ignored.
        SettingsStore.load(new SettingsListener() {
            @Override
            public void onDictionary(Dictionary data) {
                mainContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        appContext,
                        android.R.layout.simple_list_item_1,
                        SettingsStore.getDictionary().getTerms());
                termEntryBox.setAdapter(adapter);
            }

            @Override
            public void onSchool(SchoolRepository repository) {

            }
        });
    }
    public void hideTitleBar(){
        rootView.findViewById(R.id.dictionary_title_bar).setVisibility(View.GONE);
    }
    /**
     * A tap while the tag is set stops speech instead of starting it; otherwise the title and
     * definition are read as one text, e.g. a title of "APPLE" gives "APPLE. " followed by the
     * definition.
     */
    public void speakDefinition(){
        if(speechButton.getTag() != null){
            setSpeechActive(false);
            CommonUtils.stopSpeaking();
            return;
        }
        String title = termTitleLabel.getText().toString();

        if (title.length() == 0) { return; }

        String allTexts = title + ". " + definitionBox.getText().toString();

        // Progress callbacks can arrive off the main thread, so each one posts its button change
        // to the UI thread; the button turns active only when playback starts, not when speak is
        // called.
        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(true);
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(false);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(false);
                    }
                });
            }
        };

        CommonUtils.speak(appContext, allTexts,listener);
    }

    public void searchTerm(){
        // Trimmed and upper-cased before lookup, so " apple " is searched as "APPLE"; an empty
        // entry only shows a toast.
        String term = termEntryBox.getText().toString().trim().toUpperCase();
        if (term.length() == 0) {
            Toast.makeText(appContext, R.string.select_subject_and_term, Toast.LENGTH_LONG).show();
            return;
        }

        StringBuilder exactKey = new StringBuilder();
        String definition = SettingsStore.getDictionary().findDefinition(term, true, exactKey);

        // The title shows the key that findDefinition wrote into exactKey, not the text the user
        // typed.
        termTitleLabel.setText(exactKey.toString());
        definitionBox.setText(definition);

        // This toggles the keyboard, so it hides a visible keyboard and shows a hidden one.
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void shareDefinition(){
        String title = termTitleLabel.getText().toString();

        if (title.length() == 0) return;
        // The shared text is the title, a rule line, the definition, then a footer whose bracketed
        // placeholders AppConfig.fillTemplate fills in; the title is also the share subject.
        String toShare = title + "\n____________________________\n"
                + definitionBox.getText().toString()
                + AppConfig.fillTemplate("\n" + "____________\n" +
                "Generated By [ProductName] App\n[DownLoadLink]");

        FeedbackDialogs.shareText(appContext,toShare, title);
    }
    public void showInDialog(){
        android.support.v7.app.AlertDialog.Builder ab = new android.support.v7.app.AlertDialog.Builder(appContext);
        // A view can have only one parent, so the root is first detached from any current
        // container before the dialog takes it.
        ViewGroup rootParent = (ViewGroup)rootView.getParent();
        if(rootParent != null)
            rootParent.removeView(rootView);
        ab.setView(rootView);
        ab.setCancelable(true);
        // Both the Close button and cancelling the dialog stop speech, so reading does not
        // continue after the panel disappears.
        ab.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtils.stopSpeaking();
            }
        });
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommonUtils.stopSpeaking();
            }
        });
        ab.show();
    }
}
