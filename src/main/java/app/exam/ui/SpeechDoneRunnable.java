/*
 * Run on the UI thread when speech finishes or fails, clearing the button's speaking tag and tint.
 */
package app.exam.ui;

class SpeechDoneRunnable implements Runnable {
    final SpeechProgressListener progressListener;

    SpeechDoneRunnable(SpeechProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void run() {
        progressListener.fragment.setSpeechActive(progressListener.button, false);
    }
}
