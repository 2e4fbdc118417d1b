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
 * Loads the app-wide content: the dictionary from app/gcont.txt once, off the main thread, with
 * its listeners told on the main thread; the school data of each type on first use.
 */
public class SettingsStore {
    public static final String CONTENT_FILE = "app/gcont.txt";

    static Dictionary dictionary = null;
    static boolean loading = false;
    static List<SettingsListener> listeners = new ArrayList<>();
    static Map<SchoolRepository.InstitutionType, SchoolRepository> repositories = new HashMap<>();

    public static boolean isLoaded() {
        return dictionary != null;
    }

    /**
     * Null until the load has finished.
     */
    public static Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * Answers at once when the dictionary is loaded; otherwise the listener waits for the load,
     * which starts now if it is not running.
     */
    public static void load(SettingsListener listener) {
        if (isLoaded()) {
            listener.onDictionary(dictionary);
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
     * Each type is read from its asset on first use and kept; the school finder reads it off the
     * main thread.
     */
    public static synchronized SchoolRepository getRepository(SchoolRepository.InstitutionType type) {
        SchoolRepository repository = repositories.get(type);
        if (repository == null) {
            repository = new SchoolRepository(type);
            repositories.put(type, repository);
        }
        return repository;
    }

    private static class LoadTask extends AsyncTask<Void, Void, Dictionary> {

        @Override
        protected Dictionary doInBackground(Void... voids) {
            return new Dictionary(FileUtils.readAssetText(AppController.getInstance().getApplicationContext(), CONTENT_FILE));
        }

        @Override
        protected void onPostExecute(Dictionary result) {
            loading = false;
            dictionary = result;
            List<SettingsListener> done = new ArrayList<>(listeners);
            listeners.clear();
            for (SettingsListener listener : done) {
                listener.onDictionary(dictionary);
            }
        }
    }
}
