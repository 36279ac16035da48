// Not a library: shared by the stand-ins for the sign-in, OTP and fingerprint libraries
// (Facebook login, Google sign-in, Firebase phone auth, the two fingerprint helpers, the country
// code picker). Reads the one settings file stubs/standins.properties; see the keys at its top.
package standins;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public final class StandInSettings {

    /** System property naming the settings file; relative paths are taken from the working dir. */
    public static final String FILE_PROPERTY = "standins.file";
    public static final String DEFAULT_FILE = "stubs/standins.properties";

    private static final String[][] DEFAULTS = {
            {"google.email", "google.user@example.com"},
            {"google.name", "Google User"},
            {"google.photo", ""},
            {"facebook.id", "100000000000001"},
            {"facebook.email", "facebook.user@example.com"},
            {"facebook.name", "Facebook User"},
            {"facebook.photo", ""},
            {"phone.otp", "123456"},
            {"phone.country_code", "+91"},
            {"fingerprint.result", "match"},
    };

    private StandInSettings() {
    }

    /**
     * The value of key: a System property of that name wins, then the settings file, then the
     * built-in default. The file is read on each call, so edits and System properties set at run
     * time take effect at once.
     */
    public static String get(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        Properties file = readFile();
        value = file.getProperty(key);
        if (value != null) {
            return value.trim();
        }
        for (String[] entry : DEFAULTS) {
            if (entry[0].equals(key)) {
                return entry[1];
            }
        }
        return "";
    }

    private static Properties readFile() {
        Properties properties = new Properties();
        File file = new File(System.getProperty(FILE_PROPERTY, DEFAULT_FILE));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception ignored) {
                // An unreadable file counts as absent: the built-in defaults apply.
            }
        }
        return properties;
    }

    /** Runs r later on the main thread, the way the real SDKs deliver their callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
