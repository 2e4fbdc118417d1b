package app.exam.session;

import com.qualera.gen.AppState;

/** Ends the exam in progress: its set-up, its session and the views the exam screens shared. */
public class SessionManager {

    public static void clearSession() {
        AppState.examSettings = null;
        AppState.examSession = null;
        AppState.clearCache();
    }
}
