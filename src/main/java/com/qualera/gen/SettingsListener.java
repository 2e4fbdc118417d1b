package com.qualera.gen;

import app.institution.SchoolRepository;
import app.steps.StepHelp;

/** Told by SettingsStore, on the main thread, when the dictionary and the school data are loaded. */
public interface SettingsListener {
    void onStepHelp(StepHelp container);

    void onSchool(SchoolRepository repository);
}
