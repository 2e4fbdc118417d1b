package com.qualera.gen;

import app.institution.SchoolRepository;
import app.steps.Dictionary;

/**
 * Told by SettingsStore, on the main thread, when the dictionary has loaded. The store reads the
 * school data when it is first asked for, so it does not call onSchool.
 */
public interface SettingsListener {
    void onDictionary(Dictionary container);

    void onSchool(SchoolRepository repository);
}
