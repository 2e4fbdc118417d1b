package webservice;

/** The web service stand-in's answers to the challenge: registrations, results, scoreboards and the notice. */
class ChallengeHandlers {

    static void register(WebServiceStandIn server) {
    }
}
