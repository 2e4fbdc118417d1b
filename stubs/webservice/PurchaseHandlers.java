package webservice;

/** The web service stand-in's answers to activation and payment requests, and the price and sales-outlet lookups. */
class PurchaseHandlers {

    static void register(WebServiceStandIn server) {
    }
}
