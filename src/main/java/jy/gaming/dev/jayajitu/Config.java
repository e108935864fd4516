/*
 * Static app-wide values: mutable counters and a biometric flag, fixed app identifiers, and Remote
 * Config key names, two of which are built by appending DOMAIN.
 */
package jy.gaming.dev.jayajitu;

public class Config {

    public static boolean biometricEnabled = false;
    public static int countPin = 0;
    public static int countBio = 0;

    public static final String APP_URL = "https://app.example/";
    /**
     * CustomWebViewClient uses this as the exclusive upper bound for changeicon; with 1, only
     * index 0 is accepted.
     */
    public static final int totalIcon = 1;
    public static final String DOMAIN = "jayajitu";
    public static final String PARTNER_NAME = "jayajitu";

    // Firebase RemoteConfig keys
    public final static String KEY_CURRENT_VERSION = "force_update_current_version_" + DOMAIN;
    public final static String KEY_UPDATE_URL = "force_update_store_url_" + DOMAIN;
    public final static String KEY_UPDATE_REQUIRED = "force_update_required";
}
