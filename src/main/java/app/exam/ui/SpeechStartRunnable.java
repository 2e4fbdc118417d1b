/*
 * Run on the UI thread when speech starts, setting the button's speaking tag and orange tint.
 */
package app.exam.ui;

class SpeechStartRunnable implements Runnable {
    final SpeechProgressListener progressListener;

    SpeechStartRunnable(SpeechProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void run() {
        progressListener.fragment.setSpeechActive(progressListener.button, true);
    }
}
