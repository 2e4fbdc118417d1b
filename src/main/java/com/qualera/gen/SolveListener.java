package com.qualera.gen;

import app.algebra.WorkingsBlock;

/** Receives a solver's workings on the main thread; null when the problem was not solved. */
public interface SolveListener {
    void onResult(WorkingsBlock solution);
}
