package app.exam.ui;

import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;

/**
 * Text-to-speech callbacks arrive off the UI thread, so start, done and error post their button
 * updates through runOnUiThread.
 */
class SpeechProgressListener extends UtteranceProgressListener{
    final ExamFragment fragment;
    final ImageButton button;

    SpeechProgressListener(ExamFragment examFragment, ImageButton button) {
        this.fragment = examFragment;
        this.button = button;
    }

    @Override
    public void onStart(String s) {
        fragment.getActivity().runOnUiThread(new SpeechStartRunnable(this));
    }

    @Override
    public void onDone(String s) {
        fragment.getActivity().runOnUiThread(new SpeechDoneRunnable(this));
    }

    @Override
    public void onError(String s) {
        fragment.getActivity().runOnUiThread(new SpeechDoneRunnable(this));
    }
}
