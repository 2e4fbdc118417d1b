package app.core.system;

import com.qualera.gen.AppConfig;

/**
 * The server's kill switch: prcv lists the product versions that are withdrawn, separated by
 * commas. run() sets shouldExit when this product's version is one of them.
 */
public class ServerCheck {

    public boolean shouldExit = false;

    private String prcv;

    public ServerCheck(String prcv) {
        this.prcv = prcv;
    }

    public void run() {
        if (prcv == null) {
            return;
        }
        for (String version : prcv.split(",")) {
            if (version.trim().equals(AppConfig.productVersion)) {
                shouldExit = true;
                return;
            }
        }
    }
}
