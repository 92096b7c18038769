/*
 * Holds the SDK version string as a constant, set at class load.
 */
package dropbox.client;

public class SdkVersion {
    public static final String VERSION = readVersion();

    private static String readVersion() {
        return "4.0.1";
    }
}
