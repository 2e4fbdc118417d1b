package app.core.steps;

/**
 * The type of AppState.interstitialAd. Nothing in the app sets or reads that slot yet.
 */
public class InterstitialAd {
}
