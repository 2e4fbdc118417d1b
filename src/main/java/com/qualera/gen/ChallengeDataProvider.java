package com.qualera.gen;

import app.challenge.ChallengeData;

/**
 * Implemented by the activity that hosts the challenge tabs. Each tab reads the one shared
 * ChallengeData through get().
 */
public interface ChallengeDataProvider {
    ChallengeData get();
}
