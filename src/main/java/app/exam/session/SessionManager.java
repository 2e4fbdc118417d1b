package app.exam.session;

import com.qualera.gen.AppState;

/** Ends the exam in progress: its set-up, its session and the views the exam screens shared. */
public class SessionManager {

    public static void clearSession() {
        AppState.primaryAd = null;
        AppState.secondaryAd = null;
        AppState.clearCache();
    }
}
