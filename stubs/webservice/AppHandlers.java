package webservice;

/** The web service stand-in's answers to feedback, error reports, usage reports and the leaderboard. */
class AppHandlers {

    static void register(WebServiceStandIn server) {
    }
}
