package webservice;

import java.util.LinkedHashMap;
import java.util.Map;

/** The web service stand-in's answers to activation and payment requests, and the price and sales-outlet lookups. */
class PurchaseHandlers {

    // The data the lookups answer from: prices in naira by product code, and outlets by state.
    private static final Map<String, Integer> prices = new LinkedHashMap<>();
    private static final Map<String, String[]> outlets = new LinkedHashMap<>();

    static {
        prices.put("QUTME", 2500);
        prices.put("QWAEC", 2000);
        outlets.put("LAGOS", new String[]{"Example Books, 12 Allen Avenue, Ikeja", "Example Stores, 3 Broad Street, Lagos Island"});
        outlets.put("FCT", new String[]{"Example Books, 5 Aminu Kano Crescent, Wuse 2, Abuja"});
    }

    static void register(WebServiceStandIn server) {
        // Activations and payments are all refused: nothing here can issue a key or take money.
        server.register("pin_activation", params -> "The PIN " + params.get("pin")
                + " was not accepted, so the app is not activated. Please check it with the seller.");
        server.register("card_payment", params -> "No card payment can be taken now, so nothing was charged.");
        server.register("card_payment_page", params -> "No card payment can be taken now, so nothing was charged.");
        server.register("price", params -> {
            Integer price = prices.get(params.get("code"));
            return price == null ? "No product has the code " + params.get("code") + "."
                    : String.format("%s costs %,d naira.", params.get("code"), price);
        });
        server.register("sales_outlets", params -> {
            String[] found = outlets.get(params.get("state"));
            return found == null ? "There is no sales outlet in " + params.get("state") + " yet."
                    : "Sales outlets in " + params.get("state") + ":\n" + String.join("\n", found);
        });
    }
}
