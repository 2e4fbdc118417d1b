package app.steps;

import android.os.AsyncTask;

import app.institution.SchoolRepository;

import com.gallatec.qualera.AppController;
import com.qualera.gen.FileUtils;
import com.qualera.gen.SettingsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the app-wide content once, off the main thread: the dictionary from app/gcont.txt, then
 * the Degree school data when it is there. Listeners hear of each on the main thread.
 */
public class SettingsStore {
    static final String CONTENT_FILE = "app/gcont.txt";

    static StepHelp dictionary = null;
    static boolean loading = false;
    static List<SettingsListener> listeners = new ArrayList<>();
    static Map<SchoolRepository.InstitutionType, SchoolRepository> repositories = new HashMap<>();

    public static boolean isLoaded() {
        return dictionary != null;
    }

    /**
     * Null until the load has finished.
     */
    public static StepHelp getDictionary() {
        return dictionary;
    }

    /**
     * Answers at once when the dictionary is loaded; otherwise the listener waits for the load,
     * which starts now if it is not running.
     */
    public static void load(SettingsListener listener) {
        if (isLoaded()) {
            listener.onStepHelp(dictionary);
            return;
        }
        register(listener);
    }

    /**
     * The listener hears of the load in progress, which starts now if it is not running. It is
     * dropped once the load is over.
     */
    public static void register(SettingsListener listener) {
        listeners.add(listener);
        if (!loading && !isLoaded()) {
            loading = true;
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each type is read from its asset on first use and kept.
     */
    public static synchronized SchoolRepository getRepository(SchoolRepository.InstitutionType type) {
        SchoolRepository repository = repositories.get(type);
        if (repository == null) {
            repository = new SchoolRepository(type);
            repositories.put(type, repository);
        }
        return repository;
    }

    private static class LoadTask extends AsyncTask<Void, StepHelp, SchoolRepository> {

        @Override
        protected SchoolRepository doInBackground(Void... voids) {
            String text = FileUtils.readAssetText(AppController.getInstance().getApplicationContext(), CONTENT_FILE);
            publishProgress(new StepHelp(text));
            if (SchoolRepository.isDataAvailable()) {
                return getRepository(SchoolRepository.InstitutionType.Degree);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(StepHelp... values) {
            dictionary = values[0];
            for (SettingsListener listener : new ArrayList<>(listeners)) {
                listener.onStepHelp(dictionary);
            }
        }

        @Override
        protected void onPostExecute(SchoolRepository repository) {
            loading = false;
            List<SettingsListener> done = new ArrayList<>(listeners);
            listeners.clear();
            if (repository != null) {
                for (SettingsListener listener : done) {
                    listener.onSchool(repository);
                }
            }
        }
    }
}
